/*
 * Binds the payment-method removal dialog: it stores the title, error reason and fragment, pushes
 * the two strings into tvTitle and tvFailReason, and wires tvCancel and tvContinue to the
 * fragment. Each setter records a bit in mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits under a lock and updates only the views whose mask matches. Clicks
 * go through two OnClickListener objects that call _internalCallbackOnClick with source id 1 or 2,
 * which invokes the fragment's cancel or continue handler when a fragment is set.
 */
package com.app.bart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DialogPaymentMethodRemovalBindingImpl extends DialogPaymentMethodRemovalBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // click callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;

    public DialogPaymentMethodRemovalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects five views from root into an array, which the private constructor
        // casts by index: 0 is the root LinearLayout, 1 tvTitle, 2 tvFailReason, 3 tvCancel and 4
        // tvContinue.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogPaymentMethodRemovalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the view tags consumed during mapping, then setRootTag records this binding on
        // root.
        this.mboundView0.setTag(null);
        this.tvCancel.setTag(null);
        this.tvContinue.setTag(null);
        this.tvFailReason.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        mCallback8 = new com.app.bart.generated.callback.OnClickListener(this, 2);
        // Overwrites the all-ones initial value of mDirtyFlags with 0x8, so the first pass sets
        // both listeners and both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 is part of every mask checked in executeBindings (0xc, 0x8 and 0x9), so
                // this single bit refreshes every bound view.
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
        // These ids match the ones each setter passes to notifyPropertyChanged; an unknown id
        // leaves all state untouched and returns false.
        if (20 == variableId) {
            setTitle((String) variable);
        }
        else if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment) variable);
        }
        else if (5 == variableId) {
            setErrorReason((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setFragment(@Nullable com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x2 appears in no mask in executeBindings, so changing the fragment updates no
            // view; the click callbacks read mFragment at the moment a click happens instead.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setErrorReason(@Nullable String ErrorReason) {
        this.mErrorReason = ErrorReason;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed up is 0, so no observable fields are tracked and there is
        // nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags inside the lock means a setter that runs during this pass
        // adds its bit for the next pass rather than losing it. Example: if only setTitle was
        // called, dirtyFlags is 0x1; 0x1 & 0xc and 0x1 & 0x8 are zero, while 0x1 & 0x9 is not, so
        // only tvTitle is rewritten.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment fragment = mFragment;
        java.lang.String errorReason = mErrorReason;

        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFailReason, errorReason);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.tvCancel.setOnClickListener(mCallback7);
            this.tvContinue.setOnClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, title);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                // mFragment was read once into a local, so the null check and the call use the
                // same reference; with no fragment set, the click is ignored.
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.onCancelClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;



                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {




                    fragment.onContinueClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): fragment
        flag 2 (0x4L): errorReason
        flag 3 (0x8L): null
    flag mapping end*/
}
