/*
 * Implements the login alert binding: it finds the three text views once, writes the error string
 * into tvFailReason, and attaches one click callback with source id 1 to tvOkay. Dirty bits are
 * 0x1 for the fragment, 0x2 for the error and 0x4 for a full refresh. Each setter ORs its bit in
 * under the lock, notifies observers of the variable id and asks for a rebind; executeBindings
 * takes and clears the mask, then runs only the branches whose mask overlaps it. The fragment is
 * looked up when tapped, so setting it never rewrites a view.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the login alert: the message shows the error variable and the OK tap goes back to the
 * fragment.
 */
public class LayoutVerifyEmailAlertBindingImpl extends LayoutVerifyEmailAlertBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.tvFailReason, 1);
        sViewsWithIds.put(com.app.bart.R.id.tvOkay, 2);
        sViewsWithIds.put(com.app.bart.R.id.tvTitleWarn, 3);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * One listener object kept for the life of the binding; source id 1 routes its taps to case 1
     * below.
     */
    @Nullable
    private final View.OnClickListener mCallback1;

    private long mDirtyFlags = -1L;

    public LayoutVerifyEmailAlertBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots: the root and the three ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LayoutVerifyEmailAlertBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must exist before invalidateAll, because the full refresh pass is what sets it on
        // tvOkay.
        mCallback1 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 reaches both branches of executeBindings, so overwriting the mask with it
                // loses no pending work.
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
        // Variable id 7 sets the fragment and id 4 the error; for other ids nothing is stored and
        // false is returned.
        if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.loginBeforeParking.InvalidLoginDetailsDialogFragment) variable);
        }
        else if (4 == variableId) {
            setError((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable com.app.bart.ui.parking.loginBeforeParking.InvalidLoginDetailsDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // 0x1 matches neither 0x6 nor 0x4 in executeBindings, so this only stores the fragment
            // and notifies observers.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setError(@Nullable java.lang.String Error) {
        this.mError = Error;
        synchronized(this) {
            // 0x2 falls within 0x6, so the message is rewritten on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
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
        com.app.bart.ui.parking.loginBeforeParking.InvalidLoginDetailsDialogFragment fragment = mFragment;
        java.lang.String error = mError;
        // Example: setError followed by setFragment leaves the mask at 0x3; 0x3 & 0x6 = 0x2
        // rewrites the text, and 0x3 & 0x4 = 0 keeps the existing listener.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFailReason, error);
        }
        // Only the full refresh bit attaches the callback, as on the first pass after
        // construction.
        if ((dirtyFlags & 0x4L) != 0) {
            this.tvOkay.setOnClickListener(mCallback1);
        }
    }

    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A tap while no fragment is set does nothing.
        com.app.bart.ui.parking.loginBeforeParking.InvalidLoginDetailsDialogFragment fragment = mFragment;
        if (fragment == null) {
            return;
        }
        // Source id 1 is the OK view; any other id is ignored.
        switch(sourceId) {
            case 1: {
                fragment.onOkClick();
                break;
            }
        }
    }
}
