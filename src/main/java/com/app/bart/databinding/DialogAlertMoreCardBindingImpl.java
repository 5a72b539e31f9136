/*
 * Connects the payment-method alert layout to its AlertPaymentMethods fragment. The constructor
 * maps five views, creates two click listeners numbered 1 and 2, and requests a first pass. Dirty
 * bit 0x1 marks a new fragment and 0x2 a full rebind, and executeBindings attaches the listeners
 * only when 0x2 is set. A tap comes back through _internalCallbackOnClick with its number, which
 * calls whichever fragment is stored at that moment.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the payment-method alert dialog; OK and cancel taps go back to the fragment, which sets the texts.
 */
public class DialogAlertMoreCardBindingImpl extends DialogAlertMoreCardBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.tvCancel, 1);
        sViewsWithIds.put(com.app.bart.R.id.tvFailReason, 2);
        sViewsWithIds.put(com.app.bart.R.id.tvHeader, 3);
        sViewsWithIds.put(com.app.bart.R.id.tvOkay, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Created once in the constructor and reused on every full rebind.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;

    private long mDirtyFlags = -1L;

    public DialogAlertMoreCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root at 0 and the four ids mapped above at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogAlertMoreCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Listener 1 is set on tvOkay and 2 on tvCancel in executeBindings; these numbers are what
        // _internalCallbackOnClick switches on.
        mCallback1 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.app.bart.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit; the listeners need no fragment bit because they read
                // mFragment when tapped.
                mDirtyFlags = 0x2L;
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
        // 7 is the id setFragment reports through notifyPropertyChanged; any other id returns
        // false, and a value of another type throws ClassCastException at the cast.
        if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // ORed in so a pending full-rebind bit is kept.
            mDirtyFlags |= 0x1L;
        }
        // Observers hear of the change now; any view work waits for the scheduled pass.
        notifyPropertyChanged(7);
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
            mDirtyFlags = 0;
        }
        com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods fragment = mFragment;
        // Only the full-rebind bit attaches listeners, so a new fragment alone (dirtyFlags 0x1)
        // leaves them in place and they reach the new fragment at the next tap.
        if ((dirtyFlags & 0x2L) != 0) {
            this.tvOkay.setOnClickListener(mCallback1);
            this.tvCancel.setOnClickListener(mCallback2);
        }
    }

    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A tap while no fragment is set does nothing.
        com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods fragment = mFragment;
        if (fragment == null) {
            return;
        }
        // Source 1 is tvOkay, calling onOkClick, and 2 is tvCancel, calling onCancelClick; any
        // other number does nothing.
        switch(sourceId) {
            case 1: {
                fragment.onOkClick();
                break;
            }
            case 2: {
                fragment.onCancelClick();
                break;
            }
        }
    }
}
