/*
 * Fills the parking transaction-success dialog from eight variables: a payment response, a parking
 * request, five strings and the dialog fragment. Each setter stores its value, ORs its own bit
 * into mDirtyFlags (0x1 through 0x80, in setter order) and requests a rebind, and invalidateAll
 * sets 0x100. executeBindings takes the flags under the lock and tests a mask for each bound view.
 * Each mask pairs that view's variable bit with 0x100, so a full rebind refreshes every bound view
 * and a single setter refreshes only its own. Two click listeners send OK and e-mail receipt taps
 * to the stored fragment.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the transaction-success dialog: the texts follow the variables, and the OK, e-mail
 * receipt and transaction-history taps go back to the fragment.
 */
public class DialogFragmentTransactionSuccessBindingImpl extends DialogFragmentTransactionSuccessBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts; view lookup relies on the id map alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.flPayNow, 1);
        sViewsWithIds.put(com.app.bart.R.id.flProgress, 2);
        sViewsWithIds.put(com.app.bart.R.id.ivExpandDetails, 3);
        sViewsWithIds.put(com.app.bart.R.id.ivLogo, 4);
        sViewsWithIds.put(com.app.bart.R.id.ivParkingPaymentInfo, 5);
        sViewsWithIds.put(com.app.bart.R.id.llAmountAddedToPurse, 6);
        sViewsWithIds.put(com.app.bart.R.id.llCostParking, 7);
        sViewsWithIds.put(com.app.bart.R.id.llDateParking, 8);
        sViewsWithIds.put(com.app.bart.R.id.llLicenceNumberSummary, 9);
        sViewsWithIds.put(com.app.bart.R.id.llOrderId, 10);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentMethod, 11);
        sViewsWithIds.put(com.app.bart.R.id.llPrevBalancePurse, 12);
        sViewsWithIds.put(com.app.bart.R.id.llRemPurseBalance, 13);
        sViewsWithIds.put(com.app.bart.R.id.llServiceType, 14);
        sViewsWithIds.put(com.app.bart.R.id.llStall, 15);
        sViewsWithIds.put(com.app.bart.R.id.llStation, 16);
        sViewsWithIds.put(com.app.bart.R.id.llTransactionId, 17);
        sViewsWithIds.put(com.app.bart.R.id.progressbar, 18);
        sViewsWithIds.put(com.braintreepayments.api.dropin.R.id.toolbar, 19);
        sViewsWithIds.put(com.app.bart.R.id.tvAmountAddedToPurse, 20);
        sViewsWithIds.put(com.app.bart.R.id.tvDateParking, 21);
        sViewsWithIds.put(com.app.bart.R.id.tvDateParkingLabel, 22);
        sViewsWithIds.put(com.app.bart.R.id.tvEmailReceipt, 23);
        sViewsWithIds.put(com.app.bart.R.id.tvLicenceLabel, 24);
        sViewsWithIds.put(com.app.bart.R.id.tvLicenceNumber, 25);
        sViewsWithIds.put(com.app.bart.R.id.tvMsg, 26);
        sViewsWithIds.put(com.app.bart.R.id.tvOkay, 27);
        sViewsWithIds.put(com.app.bart.R.id.tvOrderId, 28);
        sViewsWithIds.put(com.app.bart.R.id.tvOrderIdLabel, 29);
        sViewsWithIds.put(com.app.bart.R.id.tvParkingAmount, 30);
        sViewsWithIds.put(com.app.bart.R.id.tvParkingFeesHint, 31);
        sViewsWithIds.put(com.app.bart.R.id.tvPaymentMethod, 32);
        sViewsWithIds.put(com.app.bart.R.id.tvPaymentMethodLabel, 33);
        sViewsWithIds.put(com.app.bart.R.id.tvPrevAmountAddedToPurse, 34);
        sViewsWithIds.put(com.app.bart.R.id.tvPrevPurseAmountHint, 35);
        sViewsWithIds.put(com.app.bart.R.id.tvPurseAmountHint, 36);
        sViewsWithIds.put(com.app.bart.R.id.tvPurseBalance, 37);
        sViewsWithIds.put(com.app.bart.R.id.tvRemPurseHint, 38);
        sViewsWithIds.put(com.app.bart.R.id.tvServiceType, 39);
        sViewsWithIds.put(com.app.bart.R.id.tvServiceTypeLabel, 40);
        sViewsWithIds.put(com.app.bart.R.id.tvStall, 41);
        sViewsWithIds.put(com.app.bart.R.id.tvStallLabel, 42);
        sViewsWithIds.put(com.app.bart.R.id.tvStationNameLabel, 43);
        sViewsWithIds.put(com.app.bart.R.id.tvStationStall, 44);
        sViewsWithIds.put(com.app.bart.R.id.tvTime, 45);
        sViewsWithIds.put(com.app.bart.R.id.tvTitle, 46);
        sViewsWithIds.put(com.app.bart.R.id.tvTopHeader, 47);
        sViewsWithIds.put(com.app.bart.R.id.tvTransactionId, 48);
        sViewsWithIds.put(com.app.bart.R.id.tvTransactionIdLabel, 49);
        sViewsWithIds.put(com.app.bart.R.id.viewCostParking, 50);
        sViewsWithIds.put(com.app.bart.R.id.viewLicenceNumber, 51);
        sViewsWithIds.put(com.app.bart.R.id.viewOrderId, 52);
        sViewsWithIds.put(com.app.bart.R.id.viewPaymentMethod, 53);
        sViewsWithIds.put(com.app.bart.R.id.viewPrevAddedAmount, 54);
        sViewsWithIds.put(com.app.bart.R.id.viewPurseAddedAmount, 55);
        sViewsWithIds.put(com.app.bart.R.id.viewPurseBalance, 56);
        sViewsWithIds.put(com.app.bart.R.id.viewServiceType, 57);
        sViewsWithIds.put(com.app.bart.R.id.viewStall, 58);
        sViewsWithIds.put(com.app.bart.R.id.viewTransactionId, 59);
    }
    /**
     * Slot 0, the RelativeLayout root, kept here and not passed to the parent.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x100.
     */
    private long mDirtyFlags = -1L;

    public DialogFragmentTransactionSuccessBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 60 slots: the root at 0 plus fifty-nine ids at 1 to 59.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    private DialogFragmentTransactionSuccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go in slot order 1 to 59, matching the parent constructor's parameter list;
        // slots 50 to 59 are only cast to View, and the other casts throw ClassCastException if
        // the view at that id has another type.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ProgressBar) bindings[18]
            , (androidx.appcompat.widget.Toolbar) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[49]
            , (android.view.View) bindings[50]
            , (android.view.View) bindings[51]
            , (android.view.View) bindings[52]
            , (android.view.View) bindings[53]
            , (android.view.View) bindings[54]
            , (android.view.View) bindings[55]
            , (android.view.View) bindings[56]
            , (android.view.View) bindings[57]
            , (android.view.View) bindings[58]
            , (android.view.View) bindings[59]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then links this binding to the root
        // view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // 1 is set on tvOkay and 2 on tvEmailReceipt; the numbers come back as sourceId in
        // _internalCallbackOnClick.
        mCallback1 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.app.bart.generated.callback.OnClickListener(this, 2);
        // Queues the first pass with only 0x100 set, which every mask includes, so all bound texts
        // and both listeners are applied once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR: variable bits already pending are dropped, which loses
                // nothing because 0x100 is in every mask and refreshes those views anyway.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after any setter
            // or invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids match the values each setter passes to notifyPropertyChanged: 3 data, 16 station
        // data, 11 msg, 17 station name, 12 payment method, 13 program type, 19 time, 7 fragment.
        if (3 == variableId) {
            setData((com.app.bart.model.parking.ResponseParkingPayment) variable);
        }
        else if (16 == variableId) {
            setStationData((com.app.bart.model.parking.RequestNewParking) variable);
        }
        else if (11 == variableId) {
            setMsg((java.lang.String) variable);
        }
        else if (17 == variableId) {
            setStationName((java.lang.String) variable);
        }
        else if (12 == variableId) {
            setPaymentMethod((java.lang.String) variable);
        }
        else if (13 == variableId) {
            setProgramType((java.lang.String) variable);
        }
        else if (19 == variableId) {
            setTime((java.lang.String) variable);
        }
        else if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment) variable);
        }
        else {
            // An unmatched id is reported with false and nothing is stored.
            variableSet = false;
        }
        return variableSet;
    }

    public void setData(@Nullable com.app.bart.model.parking.ResponseParkingPayment Data) {
        this.mData = Data;
        synchronized(this) {
            // 0x1 is the data bit; three views test it through mask 0x101.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property 3 changed; the view update itself waits
        // for the rebind.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setStationData(@Nullable com.app.bart.model.parking.RequestNewParking StationData) {
        this.mStationData = StationData;
        synchronized(this) {
            // 0x2 is read only by the tvStall mask 0x102.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setMsg(@Nullable java.lang.String Msg) {
        this.mMsg = Msg;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public void setStationName(@Nullable java.lang.String StationName) {
        this.mStationName = StationName;
        synchronized(this) {
            // 0x8 pairs with 0x100 in mask 0x108 for tvStationStall.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public void setPaymentMethod(@Nullable java.lang.String PaymentMethod) {
        this.mPaymentMethod = PaymentMethod;
        synchronized(this) {
            // 0x10 drives tvPaymentMethod through mask 0x110.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public void setProgramType(@Nullable java.lang.String ProgramType) {
        this.mProgramType = ProgramType;
        synchronized(this) {
            // 0x20 drives tvServiceType through mask 0x120.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    public void setTime(@Nullable java.lang.String Time) {
        this.mTime = Time;
        synchronized(this) {
            // 0x40 drives tvDateParking through mask 0x140.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    public void setFragment(@Nullable com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // 0x80 is in no mask: the listeners read mFragment when tapped, so a new fragment
            // needs no view update.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are taken and zeroed in one locked step; a setter that runs after this sets
            // its bit again and schedules another pass.
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so every view in this pass uses the same value
        // even if a setter changes the field while the pass runs.
        com.app.bart.model.parking.ResponseParkingPayment data = mData;
        com.app.bart.model.parking.RequestNewParking stationData = mStationData;
        java.lang.String msg = mMsg;
        java.lang.String stationName = mStationName;
        java.lang.String paymentMethod = mPaymentMethod;
        java.lang.String programType = mProgramType;
        java.lang.String time = mTime;
        com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment fragment = mFragment;
        // Worked case: after setStationName alone, dirtyFlags is 0x8; 0x8 & 0x108 is non-zero, so
        // this text is set, while every other mask gives zero and those views keep their text.
        if ((dirtyFlags & 0x108L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStationStall, stationName);
        }
        if ((dirtyFlags & 0x110L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPaymentMethod, paymentMethod);
        }
        // Mask 0x120: program type bit or full rebind.
        if ((dirtyFlags & 0x120L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvServiceType, programType);
        }
        // Mask 0x140: time bit or full rebind; the string is shown as given, with no formatting.
        if ((dirtyFlags & 0x140L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDateParking, time);
        }
        if ((dirtyFlags & 0x101L) != 0) {
            // The text is the generic_payment_amount resource formatted with the amount, but only
            // when data and its amount are both non-null; otherwise null is handed to the adapter
            // instead of a partly filled string.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvParkingAmount, data != null && data.getAmount() != null ? tvParkingAmount.getResources().getString(com.app.bart.R.string.generic_payment_amount, data.getAmount()) : null);
        }
        if ((dirtyFlags & 0x102L) != 0) {
            // The stall number is turned into a string with String.valueOf before being formatted
            // into generic_stall_number; a null request or null stall number passes null instead.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStall, stationData != null && stationData.getStallNumber() != null ? tvStall.getResources().getString(com.app.bart.R.string.generic_stall_number, String.valueOf(stationData.getStallNumber())) : null);
        }
        if ((dirtyFlags & 0x101L) != 0) {
            // Shares mask 0x101 with the amount and the order id, so a new data object refreshes
            // all three in one pass; a null data object passes null to each.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTransactionId, data != null ? data.getFiveAmId() : null);
        }
        if ((dirtyFlags & 0x101L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvOrderId, data != null ? data.getOrderId() : null);
        }
        // Listeners are attached only on a full rebind; they hold no fragment, so later
        // setFragment calls need not re-run this step.
        if ((dirtyFlags & 0x100L) != 0) {
            this.tvOkay.setOnClickListener(mCallback1);
            this.tvEmailReceipt.setOnClickListener(mCallback2);
        }
    }

    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A tap while no fragment is set does nothing.
        com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment fragment = mFragment;
        if (fragment == null) {
            return;
        }
        // Source 1 is tvOkay, calling onOkClick, and 2 is tvEmailReceipt, calling
        // onEmailReceiptClick; other numbers are ignored.
        switch(sourceId) {
            case 1: {
                fragment.onOkClick();
                break;
            }
            case 2: {
                fragment.onEmailReceiptClick();
                break;
            }
        }
    }
}
