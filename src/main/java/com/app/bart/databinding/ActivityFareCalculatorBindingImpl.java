/*
 * Wires the fare calculator layout into a binding object with no bound variables. The public
 * constructor walks the inflated view tree once and collects the root and thirty-three id-tagged
 * views into a 34-slot array. It passes slots 1 to 33 to the parent's constructor in order and
 * keeps slot 0 as the root. After construction, mDirtyFlags is the only field that changes:
 * invalidateAll, hasPendingBindings and executeBindings set, test and clear it under the object's
 * lock, and no binding pass changes any view.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the fare calculator screen; it has no variables, so the activity fills the views itself.
 */
public class ActivityFareCalculatorBindingImpl extends ActivityFareCalculatorBinding {

    /**
     * No included sub-layouts, so mapBindings gets null here and only the id map below decides
     * which views land in the array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.TvTime, 1);
        sViewsWithIds.put(com.app.bart.R.id.flCalFare, 2);
        sViewsWithIds.put(com.app.bart.R.id.llAdvisory, 3);
        sViewsWithIds.put(com.app.bart.R.id.llDate, 4);
        sViewsWithIds.put(com.app.bart.R.id.llDateMain, 5);
        sViewsWithIds.put(com.app.bart.R.id.llFareScreen, 6);
        sViewsWithIds.put(com.app.bart.R.id.llFromStation, 7);
        sViewsWithIds.put(com.app.bart.R.id.llStation, 8);
        sViewsWithIds.put(com.app.bart.R.id.llToStation, 9);
        sViewsWithIds.put(com.app.bart.R.id.llTripType, 10);
        sViewsWithIds.put(com.app.bart.R.id.rbFullWay, 11);
        sViewsWithIds.put(com.app.bart.R.id.rbHalfWay, 12);
        sViewsWithIds.put(com.app.bart.R.id.rgFareCycle, 13);
        sViewsWithIds.put(com.app.bart.R.id.rlMain, 14);
        sViewsWithIds.put(com.app.bart.R.id.rvFare, 15);
        sViewsWithIds.put(com.app.bart.R.id.toolbar, 16);
        sViewsWithIds.put(com.app.bart.R.id.tvCalculateFare, 17);
        sViewsWithIds.put(com.app.bart.R.id.tvColorTitle, 18);
        sViewsWithIds.put(com.app.bart.R.id.tvData, 19);
        sViewsWithIds.put(com.app.bart.R.id.tvDate, 20);
        sViewsWithIds.put(com.app.bart.R.id.tvDateHint, 21);
        sViewsWithIds.put(com.app.bart.R.id.tvFromHint, 22);
        sViewsWithIds.put(com.app.bart.R.id.tvFromStation, 23);
        sViewsWithIds.put(com.app.bart.R.id.tvFromStationAddress, 24);
        sViewsWithIds.put(com.app.bart.R.id.tvMoreInfo, 25);
        sViewsWithIds.put(com.app.bart.R.id.tvMsgError, 26);
        sViewsWithIds.put(com.app.bart.R.id.tvShowAll, 27);
        sViewsWithIds.put(com.app.bart.R.id.tvTimeHint, 28);
        sViewsWithIds.put(com.app.bart.R.id.tvTitle, 29);
        sViewsWithIds.put(com.app.bart.R.id.tvToHint, 30);
        sViewsWithIds.put(com.app.bart.R.id.tvToStation, 31);
        sViewsWithIds.put(com.app.bart.R.id.tvToStationAddress, 32);
        sViewsWithIds.put(com.app.bart.R.id.tvTripType, 33);
    }
    /**
     * Slot 0 of the bindings array, the root container; it is kept here rather than handed to the
     * parent.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts with all bits set until the constructor's invalidateAll narrows it to the single 0x1
     * bit; any non-zero value means a binding pass is still pending.
     */
    private long mDirtyFlags = -1L;

    public ActivityFareCalculatorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 34 is one slot for the root plus the highest mapped slot, 33; the array
        // returned by mapBindings is what the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ActivityFareCalculatorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must follow the slot numbers in the id map, from TvTime at 1 to
        // tvTripType at 33, and match the parent constructor's parameter list; a view of another
        // type at one of these ids makes its cast throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioGroup) bindings[13]
            , (android.widget.RelativeLayout) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (androidx.appcompat.widget.Toolbar) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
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
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's own tag once mapping is done, then setRootTag links this binding to
        // the root view so a later bind on that view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves one pending pass, so hasPendingBindings reports true until the first
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Plain assignment rather than OR loses nothing, because 0x1 is the only bit this binding
        // ever uses.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules the pass; the flag set above is what executeBindings later
        // clears.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock the writers use, so a flag set on another thread
            // is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and zeroes the flags in one locked step; with no variables there is nothing to
        // apply, so the pass only makes hasPendingBindings return false afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
