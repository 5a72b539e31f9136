/*
 * Applies the item_clipper_number bindings through a dirty-flag cycle. Setters store a value, set
 * a bit and request a rebind; executeBindings copies and clears the bits under the lock and
 * updates only the matching views. Bit 0x1 stands for the click listener, 0x2 for the saved card
 * and 0x4 for a full refresh from invalidateAll. setVariable maps ids 2 and 14 onto the two
 * setters.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

@SuppressWarnings("unchecked")
public class ItemClipperNumberBindingImpl extends ItemClipperNumberBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only tvSavedCardHint is found by id; slots 1 to 3 hold the expression views, found by
        // their binding tags.
        sViewsWithIds.put(R.id.tvSavedCardHint, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemClipperNumberBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: root at 0, three expression views at 1 to 3, and the hint at 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemClipperNumberBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.ivCardImage.setTag(null);
        this.ivDelete.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvSavedCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls in both masks, 0x5 and 0x6, so the first pass sets the listeners and
                // the text.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than 2 or 14 returns false with no change.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (14 == variableId) {
            setSavedCard((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setSavedCard(@Nullable java.lang.String SavedCard) {
        this.mSavedCard = SavedCard;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies property-change listeners of id 14 before the views are updated.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copied and reset under one lock so a concurrent setter's bit lands in the fresh flags
        // and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        java.lang.String savedCard = mSavedCard;

        // 0x5 covers a listener change or a full refresh; the listener gets clicks from both
        // views, with the clicked view as its argument.
        if ((dirtyFlags & 0x5L) != 0) {
            this.ivCardImage.setOnClickListener(clickListener);
            this.ivDelete.setOnClickListener(clickListener);
        }
        // 0x6 covers a card change or a full refresh. Example: setSavedCard alone leaves 0x2, so
        // 0x5 misses and only the text is set.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSavedCard, savedCard);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
