/*
 * Applies the item_active_permits bindings through a dirty-flag cycle. setClickListener and
 * setData store a value, set its bit in mDirtyFlags and request a rebind; executeBindings later
 * copies and clears the bits and updates only the views tied to them. Bit 0x1 stands for the
 * listener, 0x2 for the permit, and 0x4 for a full refresh set by invalidateAll. setVariable
 * routes ids 2 and 3 to the two setters so generic code can set them by id. The flags are touched
 * both by setters and by the binding pass, so every access is synchronized on this.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

@SuppressWarnings("unchecked")
public class ItemActivePermitsBindingImpl extends ItemActivePermitsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only views without expressions are looked up by id; slots 1 to 3 (tvStationName,
        // tvDeleteSetting, tvPurchasePermitAgain) are located by their binding tags instead.
        sViewsWithIds.put(R.id.rlMainTop, 4);
        sViewsWithIds.put(R.id.tvStationNameHint, 5);
        sViewsWithIds.put(R.id.tvPermitDatesHint, 6);
        sViewsWithIds.put(R.id.rvPermitDates, 7);
        sViewsWithIds.put(R.id.viewBetween, 8);
        sViewsWithIds.put(R.id.llPaymentMain, 9);
        sViewsWithIds.put(R.id.llPaymentDetailsHint, 10);
        sViewsWithIds.put(R.id.tvPaymentMethodHint, 11);
        sViewsWithIds.put(R.id.tvPaymentDateHint, 12);
        sViewsWithIds.put(R.id.llPaymentDetails, 13);
        sViewsWithIds.put(R.id.tvPaymentMethod, 14);
        sViewsWithIds.put(R.id.tvPaymentDate, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemActivePermitsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: root at 0, three expression views at 1 to 3, and the twelve ids above at 4 to
        // 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ItemActivePermitsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[8]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags mapBindings used to find these three views.
        this.tvDeleteSetting.setTag(null);
        this.tvPurchasePermitAgain.setTag(null);
        this.tvStationName.setTag(null);
        setRootTag(root);
        // Runs the first full pass so listeners and text are set without any setter being called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in both masks used by executeBindings, 0x5 and 0x6, so a full refresh
                // updates every bound view.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids other than 2 and 3 return false and leave the state unchanged.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (3 == variableId) {
            setData((com.app.bart.model.parking.ResponsePermit) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        // Written before the locked flag update, so a pass that sees the bit under the lock also
        // sees the new listener.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property-change listeners of id 2 before the views are actually updated.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable com.app.bart.model.parking.ResponsePermit Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and resetting under one lock means a setter running concurrently sets its bit in
        // the fresh flags and schedules its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataStationName = null;
        android.view.View.OnClickListener clickListener = mClickListener;
        com.app.bart.model.parking.ResponsePermit data = mData;

        // 0x6 covers a permit change or a full refresh. Example: after only setData the flags are
        // 0x2, so the text is updated and the listeners are not reassigned.
        if ((dirtyFlags & 0x6L) != 0) {
                // A null permit leaves dataStationName null, which clears tvStationName below.
                if (data != null) {
                    // read data.stationName
                    dataStationName = data.getStationName();
                }
        }
        // 0x5 covers a listener change or a full refresh; a null listener removes the click
        // handler from both views.
        if ((dirtyFlags & 0x5L) != 0) {
            this.tvDeleteSetting.setOnClickListener(clickListener);
            this.tvPurchasePermitAgain.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStationName, dataStationName);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
