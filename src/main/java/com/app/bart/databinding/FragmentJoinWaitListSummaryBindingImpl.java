/*
 * Connects the views of a fixed layout to typed fields and evaluates no data expressions. A static
 * table maps view ids to slots of the array that mapBindings fills from the root, and the private
 * constructor hands each slot, cast to its type, to the superclass. A dirty flag guarded by
 * synchronized(this) marks pending work: invalidateAll sets it and requests a rebind, and
 * executeBindings only clears it.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.braintreepayments.api.dropin.R;

public class FragmentJoinWaitListSummaryBindingImpl extends FragmentJoinWaitListSummaryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each value is a slot index in the bindings array. Slot 0 is the root, so numbering
        // starts at 1, and the array size passed below is 22 (slots 0 to 21).
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(com.app.bart.R.id.tvTitle, 2);
        sViewsWithIds.put(com.app.bart.R.id.llHeadingTop, 3);
        sViewsWithIds.put(com.app.bart.R.id.ivLogo, 4);
        sViewsWithIds.put(com.app.bart.R.id.rlMainTop, 5);
        sViewsWithIds.put(com.app.bart.R.id.tvStationNameHint, 6);
        sViewsWithIds.put(com.app.bart.R.id.tvStationName, 7);
        sViewsWithIds.put(com.app.bart.R.id.viewBetween, 8);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentMain, 9);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentDetailsHint, 10);
        sViewsWithIds.put(com.app.bart.R.id.tvCostHint, 11);
        sViewsWithIds.put(com.app.bart.R.id.tvStationStatusHint, 12);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentDetails, 13);
        sViewsWithIds.put(com.app.bart.R.id.tvCost, 14);
        sViewsWithIds.put(com.app.bart.R.id.tvStationStatus, 15);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentDate, 16);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentDateDetailsHint, 17);
        sViewsWithIds.put(com.app.bart.R.id.tvEmailForNotifiedHint, 18);
        sViewsWithIds.put(com.app.bart.R.id.llPaymentDateValueDetails, 19);
        sViewsWithIds.put(com.app.bart.R.id.tvEmailForNotified, 20);
        sViewsWithIds.put(com.app.bart.R.id.tvAddMeToWaitList, 21);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentJoinWaitListSummaryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns an Object[] of 22 entries placed by the id table, and
        // the private constructor then reads it at those fixed indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentJoinWaitListSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable fields are tracked, so onFieldChange has nothing
        // to report. Arguments are positional: each index must match the id table, and each cast
        // must match the view's real type, or a ClassCastException is thrown during construction.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[21]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[8]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root's tag so it can later be looked up from that view.
        setRootTag(root);
        // Replaces the all-ones starting flag value with 1 and schedules the first binding pass.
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
        // Returns true for any id and ignores the value, since this binding holds no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, a pass only marks the binding as up to date.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
