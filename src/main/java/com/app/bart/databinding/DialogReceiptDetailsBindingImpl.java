/*
 * Fills the receipt dialog's six text views from a HistoryDataItem and a time string, and passes
 * taps on tvOkay to the fragment's onOkayClick. Each setter stores its variable, sets its bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears the bits under the
 * object's lock, then updates just the views whose mask matches. The fragment is not used while
 * binding: the click callback reads mFragment at tap time, so the fragment may be set before or
 * after the first bind.
 */
package com.app.bart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.bart.R;

public class DialogReceiptDetailsBindingImpl extends DialogReceiptDetailsBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // With no included layouts and no id map, mapBindings places views only by their binding
        // tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback10;

    public DialogReceiptDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root LinearLayout and slots 1 to 6 hold the text views, so the array needs
        // 7 entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogReceiptDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the superclass parameter order, which differs from slot order:
        // tvDateParking is slot 1 but tvIdTransaction is slot 4. A slot whose view type does not
        // match fails here with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tags after mapping frees each view's tag for other code; setRootTag then
        // records this binding on the root.
        this.mboundView0.setTag(null);
        this.tvDateParking.setTag(null);
        this.tvIdTransaction.setTag(null);
        this.tvOkay.setTag(null);
        this.tvParkingAmount.setTag(null);
        this.tvPaymentMethod.setTag(null);
        this.tvStationStall.setTag(null);
        setRootTag(root);
        // listeners
        mCallback10 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        // The click listener is built before this first invalidation, so the pending pass has a
        // non-null mCallback10 to attach to tvOkay.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x8 is set, yet it starts every block in executeBindings: the summary
                // block tests 0xa (0x2|0x8), the time block 0xc (0x4|0x8) and the listener block
                // 0x8.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7, 18 and 19 are the ids for fragment, summaryData and time, the same values the setters
        // pass to notifyPropertyChanged. An unknown id returns false, and a value of the wrong
        // type fails the cast, while null passes through.
        if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.transactionHistory.ReceiptDetailsDialogFragment) variable);
        }
        else if (18 == variableId) {
            setSummaryData((com.app.bart.model.parking.HistoryDataItem) variable);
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
    public void setFragment(@Nullable com.app.bart.ui.parking.transactionHistory.ReceiptDetailsDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // No block in executeBindings tests 0x1, so this rebind changes no view; the new
            // fragment matters at the next tap.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setSummaryData(@Nullable com.app.bart.model.parking.HistoryDataItem SummaryData) {
        this.mSummaryData = SummaryData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setTime(@Nullable java.lang.String Time) {
        this.mTime = Time;
        synchronized(this) {
            // 0x4 matches only the 0xc mask, so a new time rewrites tvDateParking alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never schedules a rebind here.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the mask under the lock means a setter running during this pass sets
        // a fresh bit and gets its own later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.app.bart.ui.parking.transactionHistory.ReceiptDetailsDialogFragment fragment = mFragment;
        com.app.bart.model.parking.HistoryDataItem summaryData = mSummaryData;
        java.lang.String time = mTime;

        java.lang.String androidTextStringTvParkingAmountAndroidStringAmountReceiptActualSummaryDataAmount = null;
        java.lang.Long summaryDataStallNumber = null;
        java.lang.String androidTextStringTvStationStallAndroidStringGenericStationStallSummaryDataStationNameSummaryDataStallNumber = null;
        java.lang.String summaryDataPaymentSource = null;
        java.lang.String summaryDataOrderId = null;
        java.lang.String summaryDataAmount = null;
        java.lang.String summaryDataStationName = null;

        // Example: after setSummaryData alone the flags are 0x2. 0x2 & 0xa is nonzero, so this
        // block runs; 0x2 & 0xc and 0x2 & 0x8 are zero, so the date view and the listener are left
        // as they are.
        if ((dirtyFlags & 0xaL) != 0) {



                // With a null summaryData every local stays null; both format strings are still
                // built with null arguments and the four views are set from them.
                if (summaryData != null) {
                    // read summaryData.stallNumber
                    summaryDataStallNumber = summaryData.getStallNumber();
                    // read summaryData.paymentSource
                    summaryDataPaymentSource = summaryData.getPaymentSource();
                    // read summaryData.orderId
                    summaryDataOrderId = summaryData.getOrderId();
                    // read summaryData.amount
                    summaryDataAmount = summaryData.getAmount();
                    // read summaryData.stationName
                    summaryDataStationName = summaryData.getStationName();
                }


                // read @string/amount_receipt_actual
                androidTextStringTvParkingAmountAndroidStringAmountReceiptActualSummaryDataAmount = tvParkingAmount.getResources().getString(R.string.amount_receipt_actual, summaryDataAmount);
                // read @string/generic_station_stall
                androidTextStringTvStationStallAndroidStringGenericStationStallSummaryDataStationNameSummaryDataStallNumber = tvStationStall.getResources().getString(R.string.generic_station_stall, summaryDataStationName, summaryDataStallNumber);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvIdTransaction, summaryDataOrderId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvParkingAmount, androidTextStringTvParkingAmountAndroidStringAmountReceiptActualSummaryDataAmount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPaymentMethod, summaryDataPaymentSource);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStationStall, androidTextStringTvStationStallAndroidStringGenericStationStallSummaryDataStationNameSummaryDataStallNumber);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDateParking, time);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.tvOkay.setOnClickListener(mCallback10);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        com.app.bart.ui.parking.transactionHistory.ReceiptDetailsDialogFragment fragment = mFragment;



        // While the fragment is null a tap does nothing. sourceId and the view are ignored, since
        // mCallback10 is the only callback created.
        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {




            fragment.onOkayClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): summaryData
        flag 2 (0x4L): time
        flag 3 (0x8L): null
    flag mapping end*/
}
