/*
 * Concrete binding for a layout with a ConstraintLayout root and two TextViews found by resource
 * id, with no variables. Its bind pass only clears the pending flag. The constructor maps the
 * views into a three-slot array, passes slots 1 and 2 to the superclass, clears the root's tag and
 * schedules a first rebind through invalidateAll. hasPendingBindings then reports true until
 * executeBindings resets mDirtyFlags to zero.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemDailyPermitDateBindingImpl extends ItemDailyPermitDateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root,
        // so the ids take 1 and 2, and the constructor asks for three slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.tvDateMonth, 1);
        sViewsWithIds.put(com.app.bart.R.id.tvDates, 2);
    }
    @NonNull
    private final ConstraintLayout boundView0;

    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows the flags to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ItemDailyPermitDateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemDailyPermitDateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.boundView0 = (ConstraintLayout) bindings[0];
        this.boundView0.setTag(null);
        // Records this binding on the root view after its own tag was cleared, so the binding can
        // later be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            // Returns true for every id without storing anything, since this class has no variable
            // fields to hold a value.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view depends on data here, so a bind pass only has to zero the flags for
            // hasPendingBindings to return false.
            mDirtyFlags = 0;
        }
    }
}
