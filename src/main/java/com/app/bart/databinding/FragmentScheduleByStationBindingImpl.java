/*
 * Concrete binding for the schedule-by-station layout. The constructor maps the inflated view tree
 * into an array and hands each entry to the base class fields. Because no variables are bound, the
 * dirty-flag cycle only sets bit 0x1 in invalidateAll and clears it in executeBindings, so a
 * rebind changes no views.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

@SuppressWarnings("unchecked")
public class FragmentScheduleByStationBindingImpl extends FragmentScheduleByStationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings gets no include table.
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivLinesMap, 1);
        sViewsWithIds.put(R.id.llRouteName, 2);
        sViewsWithIds.put(R.id.tvStationHint, 3);
        sViewsWithIds.put(R.id.tvRouteName, 4);
        sViewsWithIds.put(R.id.tvStationAddress, 5);
        sViewsWithIds.put(R.id.ivFroward, 6);
        sViewsWithIds.put(R.id.llDateTime, 7);
        sViewsWithIds.put(R.id.llDate, 8);
        sViewsWithIds.put(R.id.tvDateHint, 9);
        sViewsWithIds.put(R.id.tvDate, 10);
        sViewsWithIds.put(R.id.llTime, 11);
        sViewsWithIds.put(R.id.tvTimeHint, 12);
        sViewsWithIds.put(R.id.tvTime, 13);
        sViewsWithIds.put(R.id.tabs, 14);
        sViewsWithIds.put(R.id.viewPagerStations, 15);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public FragmentScheduleByStationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 16 slots: the root at index 0 plus the fifteen ids above at 1 through 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentScheduleByStationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields are observed; each cast index must equal the slot given in
        // sViewsWithIds, for example ivFroward is slot 6 and is passed first.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[11]
            , (com.google.android.material.tabs.TabLayout) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (com.app.bart.customViews.NonSwipeableViewPager) bindings[15]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the tag used while mapping; setRootTag then stores this binding on the root so a
        // later bind call can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces the all-ones start value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has not run since the last change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Reset under the lock; there are no expressions to apply.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
