/*
 * Binds the payment-process layout to a PaymentProcessFragment and a StationResponse. The
 * constructor locates every view, builds seven click listeners and schedules a first binding pass.
 * setStationData and setFragment store their value, set a dirty bit and request a rebind.
 * executeBindings later snapshots and clears the bits, writes the station name and the two fee
 * labels when station data or the full-refresh bit is dirty, and attaches the listeners only on a
 * full refresh. Each click reaches _internalCallbackOnClick with a source id from 1 to 7, which
 * calls the matching fragment method if a fragment is set.
 */
package com.app.bart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.dropin.R;

/**
 * Implements the Listener callback so that each OnClickListener built in the constructor can
 * forward its clicks, tagged with a source id, to _internalCallbackOnClick.
 */
public class FragmentPaymentProcessBindingImpl extends FragmentPaymentProcessBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts are bound, so null is what mapBindings receives for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view's resource id to its slot in the bindings array. Slots 11 to 85 are found this
     * way, while slot 0 (the root) and slots 1 to 10 are found through layout tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Unlike every entry below, this id is read from the R class imported at the top, not from
        // com.app.bart.R.
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(com.app.bart.R.id.tvTitle, 12);
        sViewsWithIds.put(com.app.bart.R.id.rlWarningMain, 13);
        sViewsWithIds.put(com.app.bart.R.id.tvColorWarningTitle, 14);
        sViewsWithIds.put(com.app.bart.R.id.llAdvisoryWarning, 15);
        sViewsWithIds.put(com.app.bart.R.id.tvDataWarningType, 16);
        sViewsWithIds.put(com.app.bart.R.id.tvDataWarning, 17);
        sViewsWithIds.put(com.app.bart.R.id.tvDateWarning, 18);
        sViewsWithIds.put(com.app.bart.R.id.tvShowAllWarning, 19);
        sViewsWithIds.put(com.app.bart.R.id.flAccountCreated, 20);
        sViewsWithIds.put(com.app.bart.R.id.tvProfileCreated, 21);
        sViewsWithIds.put(com.app.bart.R.id.llDaily, 22);
        sViewsWithIds.put(com.app.bart.R.id.ivLogo, 23);
        sViewsWithIds.put(com.app.bart.R.id.llTapAndGo, 24);
        sViewsWithIds.put(com.app.bart.R.id.imageView2, 25);
        sViewsWithIds.put(com.app.bart.R.id.textView, 26);
        sViewsWithIds.put(com.app.bart.R.id.textView2, 27);
        sViewsWithIds.put(com.app.bart.R.id.btnSetupTnG, 28);
        sViewsWithIds.put(com.app.bart.R.id.btnPayNow, 29);
        sViewsWithIds.put(com.app.bart.R.id.tvStationHint, 30);
        sViewsWithIds.put(com.app.bart.R.id.tvStatusLimits, 31);
        sViewsWithIds.put(com.app.bart.R.id.llStall, 32);
        sViewsWithIds.put(com.app.bart.R.id.llStallNumber, 33);
        sViewsWithIds.put(com.app.bart.R.id.etStallNumber, 34);
        sViewsWithIds.put(com.app.bart.R.id.llCarpoolId, 35);
        sViewsWithIds.put(com.app.bart.R.id.etCarpoolNumber, 36);
        sViewsWithIds.put(com.app.bart.R.id.llSelectDays, 37);
        sViewsWithIds.put(com.app.bart.R.id.tvSelectDaysHint, 38);
        sViewsWithIds.put(com.app.bart.R.id.rvSelectDays, 39);
        sViewsWithIds.put(com.app.bart.R.id.viewDividerDates, 40);
        sViewsWithIds.put(com.app.bart.R.id.tvSelectDaysPriceHint, 41);
        sViewsWithIds.put(com.app.bart.R.id.tvSelectDaysPrice, 42);
        sViewsWithIds.put(com.app.bart.R.id.llMonthlyDays, 43);
        sViewsWithIds.put(com.app.bart.R.id.tvSelectMonthlyPermitDaysHint, 44);
        sViewsWithIds.put(com.app.bart.R.id.tvDatesMonthlyPermit, 45);
        sViewsWithIds.put(com.app.bart.R.id.tvInfoStations, 46);
        sViewsWithIds.put(com.app.bart.R.id.llMonthlyPrice, 47);
        sViewsWithIds.put(com.app.bart.R.id.tvSelectDaysPriceHint2, 48);
        sViewsWithIds.put(com.app.bart.R.id.tvSelectDaysPrice2, 49);
        sViewsWithIds.put(com.app.bart.R.id.tvPaymentMethodHint, 50);
        sViewsWithIds.put(com.app.bart.R.id.tvPaymentMethodName, 51);
        sViewsWithIds.put(com.app.bart.R.id.llInfoMonthlyPermit, 52);
        sViewsWithIds.put(com.app.bart.R.id.tvTitleInfo, 53);
        sViewsWithIds.put(com.app.bart.R.id.tvReadMoreInfo, 54);
        sViewsWithIds.put(com.app.bart.R.id.tvDescInfo, 55);
        sViewsWithIds.put(com.app.bart.R.id.llSinglePayment, 56);
        sViewsWithIds.put(com.app.bart.R.id.rlSinglePaymentView, 57);
        sViewsWithIds.put(com.app.bart.R.id.tvSinglePaymentLabel, 58);
        sViewsWithIds.put(com.app.bart.R.id.tvPaymentMethodUsed, 59);
        sViewsWithIds.put(com.app.bart.R.id.rlSinglePaymentView2, 60);
        sViewsWithIds.put(com.app.bart.R.id.tvSinglePaymentLabel2, 61);
        sViewsWithIds.put(com.app.bart.R.id.tvPaymentMethodUsed2, 62);
        sViewsWithIds.put(com.app.bart.R.id.ivMakeSinglePayment, 63);
        sViewsWithIds.put(com.app.bart.R.id.tvPaySinglePaymentLabel, 64);
        sViewsWithIds.put(com.app.bart.R.id.llSinglePaymentWithInfo, 65);
        sViewsWithIds.put(com.app.bart.R.id.ivSinglePaymentInfo, 66);
        sViewsWithIds.put(com.app.bart.R.id.tvMakeSinglePayment, 67);
        sViewsWithIds.put(com.app.bart.R.id.llPursePayment, 68);
        sViewsWithIds.put(com.app.bart.R.id.rlPurseView, 69);
        sViewsWithIds.put(com.app.bart.R.id.tvPurseBalanceLabel, 70);
        sViewsWithIds.put(com.app.bart.R.id.tvPurseBalanceSubHeading, 71);
        sViewsWithIds.put(com.app.bart.R.id.tvPurseBalance, 72);
        sViewsWithIds.put(com.app.bart.R.id.tvBalanceLabel, 73);
        sViewsWithIds.put(com.app.bart.R.id.ivMakePayment, 74);
        sViewsWithIds.put(com.app.bart.R.id.tvPayPurseBalanceLabel, 75);
        sViewsWithIds.put(com.app.bart.R.id.llWalletPaymentWithInfo, 76);
        sViewsWithIds.put(com.app.bart.R.id.ivWalletPaymentInfo, 77);
        sViewsWithIds.put(com.app.bart.R.id.tvMakePaymentPurse, 78);
        sViewsWithIds.put(com.app.bart.R.id.llBottom, 79);
        sViewsWithIds.put(com.app.bart.R.id.labelLicence, 80);
        sViewsWithIds.put(com.app.bart.R.id.tvAddEditLicenceNumber, 81);
        sViewsWithIds.put(com.app.bart.R.id.tvLicenceNumber, 82);
        sViewsWithIds.put(com.app.bart.R.id.viewSep, 83);
        sViewsWithIds.put(com.app.bart.R.id.tvClipperNumber, 84);
        sViewsWithIds.put(com.app.bart.R.id.tvAddEditClipperNumber, 85);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The listener fields are numbered 9 to 15 but carry source ids 1 to 7, so mCallbackN gets id
     * N minus 8; for example mCallback15 has id 7.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;

    // dirty bits: 0x2 fragment, 0x4 stationData, 0x10 initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the root's view tree and fills an array of 86 slots (indices 0 to 85),
     * which the private constructor then unpacks into fields.
     */
    public FragmentPaymentProcessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 86, sIncludes, sViewsWithIds));
    }
    private FragmentPaymentProcessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, which is why onFieldChange never has
        // anything to handle. The casts must follow the superclass constructor's parameter order,
        // since that order decides which slot lands in which field.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[29]
            , (android.widget.Button) bindings[28]
            , (android.widget.AutoCompleteTextView) bindings[36]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[34]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[74]
            , (android.widget.ImageView) bindings[63]
            , (android.widget.ImageView) bindings[66]
            , (android.widget.ImageView) bindings[77]
            , (android.widget.TextView) bindings[80]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[79]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[52]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[43]
            , (android.widget.RelativeLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[68]
            , (android.widget.RelativeLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[56]
            , (android.widget.LinearLayout) bindings[65]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[76]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[69]
            , (android.widget.RelativeLayout) bindings[57]
            , (android.widget.RelativeLayout) bindings[60]
            , (android.widget.RelativeLayout) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[39]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (androidx.appcompat.widget.Toolbar) bindings[11]
            , (android.widget.TextView) bindings[85]
            , (android.widget.TextView) bindings[81]
            , (android.widget.TextView) bindings[73]
            , (android.widget.TextView) bindings[84]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[82]
            , (android.widget.TextView) bindings[78]
            , (android.widget.TextView) bindings[67]
            , (android.widget.TextView) bindings[75]
            , (android.widget.TextView) bindings[64]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[51]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[72]
            , (android.widget.TextView) bindings[70]
            , (android.widget.TextView) bindings[71]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[53]
            , (android.view.View) bindings[40]
            , (android.view.View) bindings[83]
            );
        // Clears the lookup tags by which mapBindings found the ten views in slots 1 to 10; the
        // root in slot 0 gets the same treatment below.
        this.llAddClipperCard.setTag(null);
        this.llLicenceNumber.setTag(null);
        this.llPaymentMethod.setTag(null);
        this.llStation.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlMakePursePayment.setTag(null);
        this.rlMakeSinglePayment.setTag(null);
        this.tvPaymentAmount.setTag(null);
        this.tvPurseBalanceToPay.setTag(null);
        this.tvSelectEditDays.setTag(null);
        this.tvStationName.setTag(null);
        // Links this binding to the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mCallback15 = new com.app.bart.generated.callback.OnClickListener(this, 7);
        mCallback9 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        mCallback13 = new com.app.bart.generated.callback.OnClickListener(this, 5);
        mCallback14 = new com.app.bart.generated.callback.OnClickListener(this, 6);
        mCallback11 = new com.app.bart.generated.callback.OnClickListener(this, 3);
        mCallback12 = new com.app.bart.generated.callback.OnClickListener(this, 4);
        mCallback10 = new com.app.bart.generated.callback.OnClickListener(this, 2);
        // Replaces the all-ones starting value of the flags with 0x10 and schedules the first
        // pass, which sets the texts and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough: 0x10 alone makes executeBindings refresh the texts
                // (mask 0x14) and attach the listeners. Bits 0x2 and 0x4 mark fragment and
                // stationData changes.
                mDirtyFlags = 0x10L;
        }
        // Schedules a pending executeBindings pass rather than running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value that exists before the
            // constructor calls invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // variable ids: 10 isVisiblePayment, 7 fragment, 16 stationData, 21 viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 10, 7, 16 and 21 dispatch to their setters with a cast, so a value of the wrong type
        // throws ClassCastException; any other id returns false. For example, setVariable(16,
        // station) calls setStationData(station) and returns true.
        boolean variableSet = true;
        if (10 == variableId) {
            setIsVisiblePayment((java.lang.Boolean) variable);
        }
        else if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment) variable);
        }
        else if (16 == variableId) {
            setStationData((com.app.bart.model.station.StationResponse) variable);
        }
        else if (21 == variableId) {
            setViewModel((com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the value; no dirty bit is set and no rebind is requested.
     */
    public void setIsVisiblePayment(@Nullable java.lang.Boolean IsVisiblePayment) {
        this.mIsVisiblePayment = IsVisiblePayment;
    }
    public void setFragment(@Nullable com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment Fragment) {
        // Bit 0x2 is set, but executeBindings tests no mask containing it. The click handlers read
        // mFragment at click time, so a new fragment takes effect on the next click.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // 7 is the fragment's variable id, the same one setVariable dispatches on.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setStationData(@Nullable com.app.bart.model.station.StationResponse StationData) {
        this.mStationData = StationData;
        synchronized(this) {
            // 0x4 falls inside the 0x14 mask, so the next pass rewrites the station name and both
            // fee labels.
            mDirtyFlags |= 0x4L;
        }
        // 16 is the stationData variable id used in setVariable.
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel ViewModel) {
        // Only stores the value, like setIsVisiblePayment, without marking anything dirty.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (count 0 in the constructor), so there is never a
        // field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock. A setter that runs after this point sets its
        // bit again and causes another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;
        java.lang.String tvSinglePaymentBalanceJavaLangObjectNullTvSinglePaymentBalanceAndroidContentRe = null;
        com.app.bart.model.station.StationResponse stationData = mStationData;
        java.lang.String tvStationNameStationDataName = null;
        java.lang.String stationDataDaily_fee = null;
        java.lang.String stationDataPurse_fee = null;
        boolean dailyFeeJavaLangObjectNull = false;
        java.lang.String tvPaymentAmountAndroidContentResourcesGetStringRStringGenericTextStationDataDa = null;
        boolean purseFeeJavaLangObjectNull = false;
        java.lang.String tvPurseBalanceToPayAndroidContentResourcesGetStringRStringGenericTextStationDa = null;
        // Fallback text for either fee label when that fee is null.
        java.lang.String tvPurseBalanceToPayAndroidStringDollar = "$--";
        java.lang.String tvPaymentAmountAndroidStringDollar = "$--";

        // Station data is read only when bit 0x4 or the full-refresh bit 0x10 is set. A null
        // stationData leaves the name and both fees null.
        if ((dirtyFlags & 0x14L) != 0) {



                if (stationData != null) {
                    // read stationData.daily_fee
                    stationDataDaily_fee = stationData.getDaily_fee();
                    // read stationData.name
                    tvStationNameStationDataName = stationData.getName();
                    // read stationData.purse_fee
                    stationDataPurse_fee = stationData.getPurse_fee();
                }


                // read stationData.daily_fee != null
                dailyFeeJavaLangObjectNull = (stationDataDaily_fee) != (null);
                // read stationData.purse_fee != null
                purseFeeJavaLangObjectNull = (stationDataPurse_fee) != (null);
            // Bits 0x20 to 0x100 exist only in this local copy and record which branch each fee
            // took. 0x40 means a non-null daily fee and 0x20 a null one; 0x100 means a non-null
            // purse fee and 0x80 a null one.
            if((dirtyFlags & 0x14L) != 0) {
                if(dailyFeeJavaLangObjectNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(purseFeeJavaLangObjectNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
                // The formatted string is built only when the fee is non-null, so a missing fee
                // never reaches getString.
                if ((dirtyFlags & 0x40L) != 0) {
                        // read tvPaymentAmount.getResources().getString(R.string.generic_text, stationData.daily_fee)
                        tvPaymentAmountAndroidContentResourcesGetStringRStringGenericTextStationDataDa = tvPaymentAmount.getResources().getString(com.app.bart.R.string.generic_text, stationDataDaily_fee);
                }
                // The same rule applies to the purse fee, keyed on bit 0x100.
                if ((dirtyFlags & 0x100L) != 0) {
                        // read tvPurseBalanceToPay.getResources().getString(R.string.generic_text, stationData.purse_fee)
                        tvPurseBalanceToPayAndroidContentResourcesGetStringRStringGenericTextStationDa = tvPurseBalanceToPay.getResources().getString(com.app.bart.R.string.generic_text, stationDataPurse_fee);
                }
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // Worked case: daily_fee "5.00" with purse_fee null gives tvPaymentAmount generic_text
            // formatted with "5.00" and gives tvPurseBalanceToPay "$--". With stationData null,
            // both labels show "$--" and the station name is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPaymentAmount, dailyFeeJavaLangObjectNull ? tvPaymentAmountAndroidContentResourcesGetStringRStringGenericTextStationDataDa : tvPaymentAmountAndroidStringDollar);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPurseBalanceToPay, purseFeeJavaLangObjectNull ? tvPurseBalanceToPayAndroidContentResourcesGetStringRStringGenericTextStationDa : tvPurseBalanceToPayAndroidStringDollar);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStationName, tvStationNameStationDataName);
        }
        // Listeners are attached only when 0x10 is set, meaning on the first pass and after
        // invalidateAll. Station or fragment changes alone do not reattach them.
        if ((dirtyFlags & 0x10L) != 0) {

            // Wiring by source id: 7 llAddClipperCard, 6 llLicenceNumber, 3 llPaymentMethod, 1
            // llStation, 5 rlMakePursePayment, 4 rlMakeSinglePayment, 2 tvSelectEditDays.
            this.llAddClipperCard.setOnClickListener(mCallback15);
            this.llLicenceNumber.setOnClickListener(mCallback14);
            this.llPaymentMethod.setOnClickListener(mCallback11);
            this.llStation.setOnClickListener(mCallback9);
            this.rlMakePursePayment.setOnClickListener(mCallback13);
            this.rlMakeSinglePayment.setOnClickListener(mCallback12);
            this.tvSelectEditDays.setOnClickListener(mCallback10);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number passed when each listener was built: 1 onSelectStation, 2
        // selectDays, 3 openPaymentMethodActivity, 4 onSubmitPayment, 5 onSubmitPurse, 6
        // selectLicenceNumber, 7 openClipperNumberFragment. Any other id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;


                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                // A click that arrives before setFragment, or after the fragment is set to null,
                // is ignored.
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    // The clicked view, callbackArg_0, is not passed on, because every fragment
                    // method called here takes no arguments.
                    fragment.onSelectStation();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;


                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    fragment.selectDays();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;


                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    fragment.openPaymentMethodActivity();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;


                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    // Reached from rlMakeSinglePayment; case 5 handles rlMakePursePayment the same
                    // way with onSubmitPurse.
                    fragment.onSubmitPayment();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;


                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    fragment.onSubmitPurse();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;


                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    fragment.selectLicenceNumber();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment fragment = mFragment;


                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {


                    fragment.openClipperNumberFragment();
                }
                break;
            }
        }
    }
}
