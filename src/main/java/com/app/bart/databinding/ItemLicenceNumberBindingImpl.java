/*
 * Binds the licence-number item: a ConstraintLayout root that doubles as mainTop, five tagged
 * children and a divider found by id. Bit 0x1 marks a new click listener, 0x2 new saved-card text
 * and 0x4 a full invalidate. executeBindings snapshots and clears these under the lock, then
 * applies only the parts whose bits are set. The same listener goes onto the root and all five
 * tagged children, and the text goes into tvSavedCard.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.app.bart.R;

public class ItemLicenceNumberBindingImpl extends ItemLicenceNumberBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the divider is found by id, in slot 6; slots 1 to 5 come from the layout's binding
        // tags, and slot 0 is the root.
        sViewsWithIds.put(R.id.viewDividerBetween, 6);
    }

    private long mDirtyFlags = -1L;

    public ItemLicenceNumberBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: root 0, tagged children 1 to 5, divider 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemLicenceNumberBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical field order, so the slots go in as 3, 4,
        // 5, 0, 2, 1, 6.
        super(bindingComponent, root, 0
            , (ImageView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (View) bindings[6]
            );
        // Clears tags on the root and the five tag-mapped views once mapping has used them; the
        // divider found by id is left alone.
        this.ivCardImage.setTag(null);
        this.ivDelete.setTag(null);
        this.ivEdit.setTag(null);
        this.mainTop.setTag(null);
        this.tvSavedCard.setTag(null);
        this.tvSavedCardHint.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is set by no setter, and both masks in executeBindings include it, so an
                // invalidate reapplies the listener and the text.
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
        // 2 and 14 are the ids that setClickListener and setSavedCard pass to
        // notifyPropertyChanged; any other id returns false.
        if (2 == variableId) {
            setClickListener((OnClickListener) variable);
        }
        else if (14 == variableId) {
            setSavedCard((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setSavedCard(@Nullable String SavedCard) {
        this.mSavedCard = SavedCard;
        synchronized(this) {
            // Bit 0x2 is what the 0x6 mask looks for, so a text change alone does not reapply the
            // listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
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
            // Taking and zeroing the flags under the lock lets a setter that runs during the pass
            // set a fresh bit for a later pass.
            mDirtyFlags = 0;
        }
        String savedCard = mSavedCard;
        OnClickListener clickListener = mClickListener;

        // 0x5 means a new listener or an invalidate. One listener instance handles clicks on all
        // six views and can tell them apart by the View passed to onClick.
        if ((dirtyFlags & 0x5L) != 0) {
            this.ivCardImage.setOnClickListener(clickListener);
            this.ivDelete.setOnClickListener(clickListener);
            this.ivEdit.setOnClickListener(clickListener);
            this.mainTop.setOnClickListener(clickListener);
            this.tvSavedCard.setOnClickListener(clickListener);
            this.tvSavedCardHint.setOnClickListener(clickListener);
        }
        // Example: setSavedCard alone leaves 0x2; 0x2 & 0x5 is zero, so the listeners stay, while
        // 0x2 & 0x6 is nonzero, so only tvSavedCard is updated.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.tvSavedCard, savedCard);
        }
    }
}
