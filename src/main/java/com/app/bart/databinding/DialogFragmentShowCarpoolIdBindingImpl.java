/*
 * Connects the carpool id dialog layout to an id string and a CarpoolIdDialogFragment. setId and
 * setFragment store their value, set a dirty bit and request a rebind. executeBindings then writes
 * the id into tvId and attaches two click listeners, but only on a full invalidate. Clicks come
 * back to _internalCallbackOnClick with source id 1 for tvPayNow and 2 for tvCancel, which call
 * onPayNowClick or onCancelClick on whatever fragment is held at that moment.
 */
package com.app.bart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DialogFragmentShowCarpoolIdBindingImpl extends DialogFragmentShowCarpoolIdBinding implements com.app.bart.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is looked up by id; all four are found through their binding tags. They land at
        // slot 0 for the root, 1 for tvId, 2 for tvPayNow and 3 for tvCancel, matching the casts
        // in the constructor.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    // dirty flags
    private long mDirtyFlags = -1L;

    public DialogFragmentShowCarpoolIdBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 4 covers the root plus the three text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogFragmentShowCarpoolIdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCancel.setTag(null);
        this.tvId.setTag(null);
        this.tvPayNow.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.app.bart.generated.callback.OnClickListener(this, 1);
        mCallback6 = new com.app.bart.generated.callback.OnClickListener(this, 2);
        // Both callbacks must exist before invalidateAll schedules the first pass, because that
        // pass attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone forces every update, since each check in executeBindings tests it. It
                // also replaces the all-ones starting value of mDirtyFlags.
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
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 8 and 7 match the property ids the setters pass to notifyPropertyChanged; any other
        // id returns false without changing state.
        if (8 == variableId) {
            setId((java.lang.String) variable);
        }
        else if (7 == variableId) {
            setFragment((com.app.bart.ui.parking.CarpoolIdDialogFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setId(@Nullable java.lang.String Id) {
        this.mId = Id;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setFragment(@Nullable com.app.bart.ui.parking.CarpoolIdDialogFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x2 gates no view update, since the fragment is read only when a click arrives.
            mDirtyFlags |= 0x2L;
        }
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
            // Takes and clears the bits under the lock, so a setter running during this pass
            // schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.String id = mId;
        com.app.bart.ui.parking.CarpoolIdDialogFragment fragment = mFragment;
        // The listeners never change, so they are attached only on a full invalidate.
        if ((dirtyFlags & 0x4L) != 0) {
            this.tvCancel.setOnClickListener(mCallback6);
            this.tvPayNow.setOnClickListener(mCallback5);
        }
        // Runs when the id changed (0x1) or on a full invalidate (0x4); a null id is passed
        // through to setText.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvId, id);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids are the ones given to the callbacks in the constructor: 1 from mCallback5 on
        // tvPayNow and 2 from mCallback6 on tvCancel. A null fragment makes either click do
        // nothing, and any other id is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.CarpoolIdDialogFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {

                    fragment.onPayNowClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // fragment
                com.app.bart.ui.parking.CarpoolIdDialogFragment fragment = mFragment;
                // fragment != null
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {

                    fragment.onCancelClick();
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): id
        flag 1 (0x2L): fragment
        flag 2 (0x4L): null (invalidate all)
    flag mapping end*/
}
