/*
 * Implements the inner setting row binding by tracking pending work in a bit mask.
 * setClickListener sets bit 0x1 and invalidateAll sets bit 0x2, and each asks for a rebind.
 * executeBindings later copies and clears the mask under the instance lock. If either bit was set,
 * it installs the current listener on the delete and edit text views. The constructor maps the
 * layout's views into an array, hands the typed views to the parent and calls invalidateAll, so
 * the first pass always applies the listener, even a null one.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one notification setting row; the edit and delete taps go to the clickListener variable.
 */
public class ItemNotificationInnerSettingBindingImpl extends ItemNotificationInnerSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.rvWeekDays, 1);
        sViewsWithIds.put(com.app.bart.R.id.tvDeleteSetting, 2);
        sViewsWithIds.put(com.app.bart.R.id.tvEditSetting, 3);
        sViewsWithIds.put(com.app.bart.R.id.tvRouteName, 4);
        sViewsWithIds.put(com.app.bart.R.id.tvStationName, 5);
        sViewsWithIds.put(com.app.bart.R.id.tvTimeSelected, 6);
    }
    /**
     * Root LinearLayout from slot 0; it has no entry in sViewsWithIds, so it is kept apart from
     * the public fields.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemNotificationInnerSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array size: the root in slot 0 plus the six ids mapped in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemNotificationInnerSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 because no observable field is watched. The casts follow the slots in
        // sViewsWithIds, so a view of another type at one of those ids throws ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag, then setRootTag ties this binding to root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the listener is applied on the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 alone already passes the 0x3 test in
                // executeBindings, so a pending 0x1 bit adds nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter or invalidateAll until executeBindings clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 2, the same id setClickListener reports through notifyPropertyChanged, is
        // handled; any other id returns false. A non-null value that is not an OnClickListener
        // throws ClassCastException.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        // The field is written before the bit is set, so a rebind that sees bit 0x1 reads this
        // listener.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field, since the local field count is 0 and nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting under the lock means a setter running meanwhile adds its bit to
        // the fresh mask and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        // 0x3 covers the listener bit and the invalidateAll bit. After construction the mask is
        // 0x2, and 0x2 & 0x3 = 2, so both views get the listener.
        if ((dirtyFlags & 0x3L) != 0) {
            // Both views share one listener, which receives the tapped view and has to tell delete
            // and edit apart itself.
            this.tvDeleteSetting.setOnClickListener(clickListener);
            this.tvEditSetting.setOnClickListener(clickListener);
        }
    }
}
