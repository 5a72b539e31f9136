/*
 * Binds the monthly active-permit item: a RelativeLayout root, three tagged views and seventeen
 * views found by id. Only tvStationName text and the listeners on the delete and edit views depend
 * on data. Bit 0x1 marks a new click listener, 0x2 a new permit and 0x4 a full invalidate.
 * executeBindings snapshots and clears the flags under the lock, then applies the listener, the
 * station name, or both, according to which bits are set.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.app.bart.R;
import com.app.bart.model.parking.ResponsePermit;
import com.google.android.material.button.MaterialButton;

public class ItemMonthlyActivePermitBindingImpl extends ItemMonthlyActivePermitBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 4 to 20 come from ids; slots 1 to 3 are filled from the layout's binding tags, and
        // 0 is the root.
        sViewsWithIds.put(R.id.rlMainTop, 4);
        sViewsWithIds.put(R.id.tvStationNameHint, 5);
        sViewsWithIds.put(R.id.tvPermitDatesHint, 6);
        sViewsWithIds.put(R.id.tvStartDate, 7);
        sViewsWithIds.put(R.id.viewBetween, 8);
        sViewsWithIds.put(R.id.llPaymentMain, 9);
        sViewsWithIds.put(R.id.llPaymentDetailsHint, 10);
        sViewsWithIds.put(R.id.tvPaymentMethodHint, 11);
        sViewsWithIds.put(R.id.tvPaymentMethod2Hint, 12);
        sViewsWithIds.put(R.id.llPaymentDetails, 13);
        sViewsWithIds.put(R.id.tvPrimaryPaymentMethod, 14);
        sViewsWithIds.put(R.id.tvSecondaryPaymentMethod, 15);
        sViewsWithIds.put(R.id.llPaymentDate, 16);
        sViewsWithIds.put(R.id.llPaymentDateDetailsHint, 17);
        sViewsWithIds.put(R.id.tvDateForPayment, 18);
        sViewsWithIds.put(R.id.llPaymentDateValueDetails, 19);
        sViewsWithIds.put(R.id.tvPaymentDateCommence, 20);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ItemMonthlyActivePermitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty-one slots: root 0, tagged views 1 to 3, id-mapped views 4 to 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ItemMonthlyActivePermitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical field order, so slot numbers jump around;
        // tvStationName is slot 1, tvDeleteSetting 2 and tvEditPaymentMethod 3.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[13]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[9]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[18]
            , (TextView) bindings[2]
            , (MaterialButton) bindings[3]
            , (TextView) bindings[20]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (TextView) bindings[6]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[7]
            , (TextView) bindings[1]
            , (TextView) bindings[5]
            , (View) bindings[8]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears tags only on the root and the three tag-mapped views, the ones whose tags served
        // for mapping.
        this.mboundView0.setTag(null);
        this.tvDeleteSetting.setTag(null);
        this.tvEditPaymentMethod.setTag(null);
        this.tvStationName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is set by no setter; since both masks include it, an invalidate reapplies
                // the listeners and the station name.
                mDirtyFlags = 0x4L;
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
        // 2 and 3 are the ids the two setters pass to notifyPropertyChanged; any other id returns
        // false.
        if (2 == variableId) {
            setClickListener((OnClickListener) variable);
        }
        else if (3 == variableId) {
            setData((ResponsePermit) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setData(@Nullable ResponsePermit Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x2 is matched only by the 0x6 mask, so a new permit refreshes the station name
            // without touching listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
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
            // Zeroing inside the lock means a setter that runs during this pass sets a fresh bit
            // and gets its own later pass.
            mDirtyFlags = 0;
        }
        // Stays null unless a permit is present, so a null permit clears the station name instead
        // of leaving the old text.
        java.lang.String dataStationName = null;
        OnClickListener clickListener = mClickListener;
        ResponsePermit data = mData;

        // 0x5 means a new listener or an invalidate; the same instance goes onto both the delete
        // view and the edit button.
        if ((dirtyFlags & 0x5L) != 0) {
            this.tvDeleteSetting.setOnClickListener(clickListener);
            this.tvEditPaymentMethod.setOnClickListener(clickListener);
        }
        // Example: setData(null) leaves flags 0x2; 0x2 & 0x6 is nonzero, data is null, so setText
        // receives null for tvStationName.
        if ((dirtyFlags & 0x6L) != 0) {
                if (data != null) {
                    // read data.stationName
                    dataStationName = data.getStationName();
                }


            TextViewBindingAdapter.setText(this.tvStationName, dataStationName);
        }
    }
}
