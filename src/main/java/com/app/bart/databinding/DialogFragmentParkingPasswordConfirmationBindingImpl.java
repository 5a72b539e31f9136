/*
 * Binds a parking payment confirmation dialog layout to nine variables set from outside: the
 * dialog fragment, station name, carpool id, pay flag, parking request summary, program type,
 * payment method, fees and time. Each setter stores its value, sets one bit in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits and updates only the views
 * whose inputs changed. A full invalidate sets a single bit that every update check also tests, so
 * one bit refreshes all views. The continue button's click goes through mCallback1 to
 * _internalCallbackOnClick, which reads the fragment only when the click arrives.
 */
package com.app.bart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.dropin.R;

public class DialogFragmentParkingPasswordConfirmationBindingImpl extends DialogFragmentParkingPasswordConfirmationBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no included bindings
     * to create.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no binding expression are found by resource id and stored at these slots of
        // the bindings array. Slots 0 to 9 hold the root and the views bound to variables, whose
        // tags the constructor clears. The size passed to mapBindings, 69, must exceed the largest
        // slot used here, 68, or these lookups would fall outside the array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(com.app.bart.R.id.tvTitle, 11);
        sViewsWithIds.put(com.app.bart.R.id.ivLogo, 12);
        sViewsWithIds.put(com.app.bart.R.id.tvTopHeader, 13);
        sViewsWithIds.put(com.app.bart.R.id.llWhyPayingAmount, 14);
        sViewsWithIds.put(com.app.bart.R.id.tvWhyPayingAmount, 15);
        sViewsWithIds.put(com.app.bart.R.id.llAmountAddedToPurse, 16);
        sViewsWithIds.put(com.app.bart.R.id.tvPurseAmountHint, 17);
        sViewsWithIds.put(com.app.bart.R.id.tvAmountAddedToPurse, 18);
        sViewsWithIds.put(com.app.bart.R.id.viewPurseAddedAmount, 19);
        sViewsWithIds.put(com.app.bart.R.id.llCostParking, 20);
        sViewsWithIds.put(com.app.bart.R.id.tvParkingFeesHint, 21);
        sViewsWithIds.put(com.app.bart.R.id.ivParkingPaymentInfo, 22);
        sViewsWithIds.put(com.app.bart.R.id.viewCostParking, 23);
        sViewsWithIds.put(com.app.bart.R.id.llRemPurseBalance, 24);
        sViewsWithIds.put(com.app.bart.R.id.tvRemPurseHint, 25);
        sViewsWithIds.put(com.app.bart.R.id.tvPurseBalance, 26);
        sViewsWithIds.put(com.app.bart.R.id.viewPurseBalance, 27);
        sViewsWithIds.put(com.app.bart.R.id.llDateParking, 28);
        sViewsWithIds.put(com.app.bart.R.id.tvDateParkingLabel, 29);
        sViewsWithIds.put(com.app.bart.R.id.viewDate, 30);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentMethod, 31);
        sViewsWithIds.put(com.app.bart.R.id.tvPaymentMethodLabel, 32);
        sViewsWithIds.put(com.app.bart.R.id.viewPaymentMethod, 33);
        sViewsWithIds.put(com.app.bart.R.id.llTransactionId, 34);
        sViewsWithIds.put(com.app.bart.R.id.tvTransactionIdLabel, 35);
        sViewsWithIds.put(com.app.bart.R.id.tvTransactionId, 36);
        sViewsWithIds.put(com.app.bart.R.id.viewTransactionId, 37);
        sViewsWithIds.put(com.app.bart.R.id.llOrderId, 38);
        sViewsWithIds.put(com.app.bart.R.id.tvOrderIdLabel, 39);
        sViewsWithIds.put(com.app.bart.R.id.tvOrderId, 40);
        sViewsWithIds.put(com.app.bart.R.id.viewOrderId, 41);
        sViewsWithIds.put(com.app.bart.R.id.llServiceType, 42);
        sViewsWithIds.put(com.app.bart.R.id.tvServiceTypeLabel, 43);
        sViewsWithIds.put(com.app.bart.R.id.viewServiceType, 44);
        sViewsWithIds.put(com.app.bart.R.id.llStation, 45);
        sViewsWithIds.put(com.app.bart.R.id.tvStationNameLabel, 46);
        sViewsWithIds.put(com.app.bart.R.id.viewStation, 47);
        sViewsWithIds.put(com.app.bart.R.id.llStall, 48);
        sViewsWithIds.put(com.app.bart.R.id.tvStallLabel, 49);
        sViewsWithIds.put(com.app.bart.R.id.viewStall, 50);
        sViewsWithIds.put(com.app.bart.R.id.llCarpoolId, 51);
        sViewsWithIds.put(com.app.bart.R.id.tvCarpoolLabel, 52);
        sViewsWithIds.put(com.app.bart.R.id.viewCarpoolId, 53);
        sViewsWithIds.put(com.app.bart.R.id.llLicenceNumberSummary, 54);
        sViewsWithIds.put(com.app.bart.R.id.tvLicenceLabel, 55);
        sViewsWithIds.put(com.app.bart.R.id.tvLicenceNumer, 56);
        sViewsWithIds.put(com.app.bart.R.id.viewLicenceNumber, 57);
        sViewsWithIds.put(com.app.bart.R.id.llSinglePaymentMessage, 58);
        sViewsWithIds.put(com.app.bart.R.id.ivMsgInfo, 59);
        sViewsWithIds.put(com.app.bart.R.id.tvMessageSinglePayment, 60);
        sViewsWithIds.put(com.app.bart.R.id.viewSinglePayment, 61);
        sViewsWithIds.put(com.app.bart.R.id.llMonthlyALert, 62);
        sViewsWithIds.put(com.app.bart.R.id.tvMonthlyPaymentAlertMessage, 63);
        sViewsWithIds.put(com.app.bart.R.id.viewMonthlyALert, 64);
        sViewsWithIds.put(com.app.bart.R.id.llAuthorize, 65);
        sViewsWithIds.put(com.app.bart.R.id.tvAuthText, 66);
        sViewsWithIds.put(com.app.bart.R.id.etPassword, 67);
        sViewsWithIds.put(com.app.bart.R.id.flPayNow, 68);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root's view tree once and collects the 69 views into an array, which
     * the private constructor then hands out to the view fields.
     */
    public DialogFragmentParkingPasswordConfirmationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 69, sIncludes, sViewsWithIds));
    }
    private DialogFragmentParkingPasswordConfirmationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast slot must line up with the parameter order of the superclass constructor,
        // which assigns them to its public view fields. The 0 is the count of observable fields,
        // and this binding watches none.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText) bindings[67]
            , (android.widget.FrameLayout) bindings[68]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[59]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[65]
            , (android.widget.LinearLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[54]
            , (android.widget.LinearLayout) bindings[62]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[58]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.Toolbar) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[66]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[63]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[15]
            , (android.view.View) bindings[53]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[57]
            , (android.view.View) bindings[64]
            , (android.view.View) bindings[41]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[27]
            , (android.view.View) bindings[44]
            , (android.view.View) bindings[61]
            , (android.view.View) bindings[50]
            , (android.view.View) bindings[47]
            , (android.view.View) bindings[37]
            );
        // Clears the tags that let mapBindings locate the bound views, so after setup those views
        // no longer carry this layout's binding tags.
        this.cbAuthorize.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCarpoolId.setTag(null);
        this.tvContinue.setTag(null);
        this.tvDateParking.setTag(null);
        this.tvParkingAmount.setTag(null);
        this.tvPaymentMethod.setTag(null);
        this.tvServiceType.setTag(null);
        this.tvStall.setTag(null);
        this.tvStationStall.setTag(null);
        // Stores this binding on the root view so it can later be retrieved from that view.
        setRootTag(root);
        // listeners
        mCallback1 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        // The callback uses source id 1 and must exist before this call, because the first binding
        // pass attaches it to tvContinue. invalidateAll schedules that first pass for every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x200 alone is enough because every check in
                // executeBindings includes it, so other pending bits need not be kept. This also
                // replaces the all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter call or invalidate until executeBindings takes the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a numeric variable id to its typed setter; these are the same ids each setter
        // reports through notifyPropertyChanged. An unknown id changes nothing and returns false,
        // while a value of the wrong type fails with ClassCastException at the cast.
        boolean variableSet = true;
        if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment) variable);
        }
        else if (17 == variableId) {
            setStationName((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setCarpoolId((java.lang.String) variable);
        }
        else if (9 == variableId) {
            setIsPay((java.lang.Boolean) variable);
        }
        else if (18 == variableId) {
            setSummaryData((com.app.bart.model.parking.RequestNewParking) variable);
        }
        else if (13 == variableId) {
            setProgramType((java.lang.String) variable);
        }
        else if (12 == variableId) {
            setPaymentMethod((java.lang.String) variable);
        }
        else if (6 == variableId) {
            setFees((java.lang.String) variable);
        }
        else if (19 == variableId) {
            setTime((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment Fragment) {
        // Bit 0x1 gates no view update in executeBindings, since the fragment is read only when a
        // click arrives; storing the field is what matters here.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setStationName(@Nullable java.lang.String StationName) {
        // All setters follow this order: store the value, mark its bit under the same lock
        // executeBindings takes, notify listeners of this property id, then schedule a rebind.
        // Station name uses bit 0x2 and becomes tvStationStall's text.
        this.mStationName = StationName;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setCarpoolId(@Nullable java.lang.String CarpoolId) {
        // Bit 0x4 drives tvCarpoolId's text.
        this.mCarpoolId = CarpoolId;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setIsPay(@Nullable java.lang.Boolean IsPay) {
        // Bit 0x8 drives both cbAuthorize and tvContinue; a null Boolean is treated as false when
        // bound.
        this.mIsPay = IsPay;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setSummaryData(@Nullable com.app.bart.model.parking.RequestNewParking SummaryData) {
        // Bit 0x10; only the summary's stall number is shown, formatted into tvStall.
        this.mSummaryData = SummaryData;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setProgramType(@Nullable java.lang.String ProgramType) {
        // Bit 0x20 drives tvServiceType's text.
        this.mProgramType = ProgramType;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setPaymentMethod(@Nullable java.lang.String PaymentMethod) {
        // Bit 0x40 drives tvPaymentMethod's text.
        this.mPaymentMethod = PaymentMethod;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setFees(@Nullable java.lang.String Fees) {
        // Bit 0x80 drives tvParkingAmount, which gets a formatted amount or an empty string
        // depending on whether fees is null.
        this.mFees = Fees;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setTime(@Nullable java.lang.String Time) {
        // Bit 0x100 drives tvDateParking's text.
        this.mTime = Time;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields, so there is never a field change to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits in one locked step, so a setter that runs during this
        // pass sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment fragment = mFragment;
        // Fields are copied into locals so one pass works on a consistent set of values even if
        // setters run meanwhile.
        java.lang.String stationName = mStationName;
        java.lang.String carpoolId = mCarpoolId;
        java.lang.Boolean isPay = mIsPay;
        boolean isPayValue = false;
        boolean isPayNot = false;
        java.lang.Long summaryDataStallNumber = null;
        java.lang.String summaryDataStallNumberString = null;
        java.lang.String stallNumberText = null;
        java.lang.String fees = mFees;
        boolean feesNotNull = false;
        java.lang.String paymentMethod = mPaymentMethod;
        java.lang.String programType = mProgramType;
        java.lang.String paymentAmountText = null;
        java.lang.String parkingAmountText = null;
        com.app.bart.model.parking.RequestNewParking summaryData = mSummaryData;
        java.lang.String time = mTime;

        // Runs when isPay changed or on a full invalidate. safeUnbox turns a null isPay into
        // false, so null gives isPayValue false and isPayNot true.
        if ((dirtyFlags & 0x208L) != 0) {
                // read isPay
                isPayValue = androidx.databinding.ViewDataBinding.safeUnbox(isPay);
                // read !isPay
                isPayNot = androidx.databinding.ViewDataBinding.safeUnbox(!isPayValue);
        }
        // A null summaryData leaves the stall number null, which safeUnbox turns into 0, so the
        // string is formatted with "0". A stall number of 42 passes "42" as the argument to
        // generic_stall_number.
        if ((dirtyFlags & 0x210L) != 0) {
                if (summaryData != null) {
                        // read summaryData.getStallNumber()
                        summaryDataStallNumber = summaryData.getStallNumber();
                }

                // read String.valueOf(summaryData.getStallNumber())
                summaryDataStallNumberString = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(summaryDataStallNumber));
                // read (@string/generic_stall_number);String.valueOf(summaryData.getStallNumber())
                stallNumberText = tvStall.getResources().getString(com.app.bart.R.string.generic_stall_number, summaryDataStallNumberString)
                ;
        }
        // Bits 0x400 and 0x800 are added only to the local copy to record which side of the null
        // test applies; they never reach mDirtyFlags. For example, setFees("5.00") dirties 0x80,
        // this block adds 0x800, and the next block formats the amount.
        if ((dirtyFlags & 0x280L) != 0) {
                // read fees != null
                feesNotNull = (fees) != (null);
                if (feesNotNull) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
        }
        // Formats only when fees is non-null, so the resource string is never filled with null.
        if ((dirtyFlags & 0x800L) != 0) {
                // read (@string/generic_payment_amount);fees
                paymentAmountText = tvParkingAmount.getResources().getString(com.app.bart.R.string.generic_payment_amount, fees);
        }
        // A null fees sets tvParkingAmount to an empty string, so a previously shown amount is
        // cleared.
        if ((dirtyFlags & 0x280L) != 0) {
            if (feesNotNull) {
                parkingAmountText = paymentAmountText;
            }
            else {
                parkingAmountText = "";
            }
        }
        // cbAuthorize gets the inverted flag and tvContinue the plain one, so the two adapters
        // always receive opposite values.
        if ((dirtyFlags & 0x208L) != 0) {
            com.app.bart.ui.parking.BindingAdaptersKt.bindIsGone(this.cbAuthorize, isPayNot);
            com.app.bart.ui.parking.BindingAdaptersKt.bindIsPay(this.tvContinue, isPayValue);
        }
        if ((dirtyFlags & 0x204L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCarpoolId, carpoolId);
        }
        // mCallback1 never changes, so the listener is attached only on a full invalidate, which
        // the constructor triggers.
        if ((dirtyFlags & 0x200L) != 0) {
            this.tvContinue.setOnClickListener(mCallback1);
        }
        // Bit 0x100 or a full invalidate; a null time is passed through to setText.
        if ((dirtyFlags & 0x300L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDateParking, time);
        }
        if ((dirtyFlags & 0x280L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvParkingAmount, parkingAmountText);
        }
        if ((dirtyFlags & 0x240L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPaymentMethod, paymentMethod);
        }
        if ((dirtyFlags & 0x220L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvServiceType, programType);
        }
        // Uses the text built in the 0x210 block above, which is never null here because the
        // string resource always yields a value.
        if ((dirtyFlags & 0x210L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStall, stallNumberText);
        }
        // Station name goes to tvStationStall, while the stall text goes to tvStall above.
        if ((dirtyFlags & 0x202L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStationStall, stationName);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment
        com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        // sourceId is not checked because mCallback1, with id 1, is the only callback. The
        // fragment is read at click time, so a click before setFragment, or after it is set to
        // null, does nothing.
        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {

            fragment.onPaymentNowClick();
        }
    }
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): stationName
        flag 2 (0x4L): carpoolId
        flag 3 (0x8L): isPay
        flag 4 (0x10L): summaryData
        flag 5 (0x20L): programType
        flag 6 (0x40L): paymentMethod
        flag 7 (0x80L): fees
        flag 8 (0x100L): time
        flag 9 (0x200L): null (invalidate all)
        flag 10 (0x400L): fees == null
        flag 11 (0x800L): fees != null
    flag mapping end*/
}
