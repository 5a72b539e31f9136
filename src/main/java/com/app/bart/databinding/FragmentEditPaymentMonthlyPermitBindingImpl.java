/*
 * Finds the 23 views of R.layout.fragment_edit_payment_monthly_permit by id, passes them to the
 * superclass constructor and keeps the root RelativeLayout itself. The layout has no data
 * expressions, so a bind pass only clears the dirty mask.
 */
package com.app.bart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.bart.R;

public class FragmentEditPaymentMonthlyPermitBindingImpl extends FragmentEditPaymentMonthlyPermitBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The toolbar's id constant is read through the com.braintreepayments drop-in R class
        // instead of the app's; the view is still looked up in this layout by that id value.
        sViewsWithIds.put(com.braintreepayments.api.dropin.R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        // Insertion order does not matter: SparseIntArray is keyed by view id, and only the slot
        // number decides where mapBindings stores a view, so ivLogo lands in slot 4 and
        // llHeadingTop in slot 3 whatever order these calls run in.
        sViewsWithIds.put(R.id.ivLogo, 4);
        sViewsWithIds.put(R.id.llHeadingTop, 3);
        sViewsWithIds.put(R.id.rlMainTop, 5);
        sViewsWithIds.put(R.id.tvStationNameHint, 6);
        sViewsWithIds.put(R.id.tvStationName, 7);
        sViewsWithIds.put(R.id.tvPermitDatesHint, 8);
        sViewsWithIds.put(R.id.tvStartDate, 9);
        sViewsWithIds.put(R.id.tvDeleteSetting, 10);
        sViewsWithIds.put(R.id.viewBetween, 11);
        sViewsWithIds.put(R.id.llPaymentMain, 12);
        sViewsWithIds.put(R.id.llPaymentDetailsHint, 13);
        sViewsWithIds.put(R.id.tvPaymentMethodHint, 14);
        sViewsWithIds.put(R.id.tvEditMethods, 15);
        sViewsWithIds.put(R.id.llPaymentDetails, 16);
        sViewsWithIds.put(R.id.tvPrimaryPaymentMethod, 17);
        sViewsWithIds.put(R.id.llPaymentDate, 18);
        sViewsWithIds.put(R.id.llPaymentDateDetailsHint, 19);
        sViewsWithIds.put(R.id.tvDateForPayment, 20);
        sViewsWithIds.put(R.id.llPaymentDateValueDetails, 21);
        sViewsWithIds.put(R.id.tvSecondaryPaymentMethod, 22);
        sViewsWithIds.put(R.id.tvConfirmEditPayment, 23);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentEditPaymentMonthlyPermitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 slots hold the root in slot 0 plus the 23 mapped ids numbered 1 to 23; a slot number
        // of 24 or more would not fit the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private FragmentEditPaymentMonthlyPermitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot given to that view's id above, in superclass parameter order:
        // the first argument, ivLogo, is slot 4 and the last, viewBetween, is slot 11. A view
        // whose type differs from its cast fails here with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[23]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[11]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root's tag is cleared after mapping; setRootTag then records this binding on the
        // root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 only marks a pending pass; executeBindings clears it and changes no
                // view.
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
