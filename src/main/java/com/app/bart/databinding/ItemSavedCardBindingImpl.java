/*
 * Implements the saved card row binding with a three-bit dirty mask: 0x1 for clickListener, 0x2
 * for savedCard and 0x4 set by invalidateAll. Each setter stores its value, sets its bit, reports
 * the property change and requests a rebind. executeBindings takes and clears the mask under the
 * lock. It then writes the nickname text, the listeners or both, depending on which bits were set.
 * The constructor ends with invalidateAll, so the first pass applies both, even with null values.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one saved payment method row: the name follows savedCard, and the row, delete, primary
 * and secondary taps go to the clickListener variable.
 */
public class ItemSavedCardBindingImpl extends ItemSavedCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.ivCardImage, 1);
        sViewsWithIds.put(com.app.bart.R.id.ivDeleteItem, 2);
        sViewsWithIds.put(com.app.bart.R.id.llPrimarySecondary, 3);
        sViewsWithIds.put(com.app.bart.R.id.tvPrimary, 4);
        sViewsWithIds.put(com.app.bart.R.id.tvSavedCard, 5);
        sViewsWithIds.put(com.app.bart.R.id.tvSecondary, 6);
        sViewsWithIds.put(com.app.bart.R.id.viewDivider, 7);
        sViewsWithIds.put(com.app.bart.R.id.viewDivider1, 8);
    }
    /**
     * Root LinearLayout from slot 0; unlike the other row bindings here, it also receives the
     * click listener.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ItemSavedCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array size: the root in slot 0 plus the eight ids mapped in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemSavedCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 because no observable field is watched; the views at tvPrimary and tvSecondary
        // must be MaterialCheckBox or the casts throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (com.google.android.material.checkbox.MaterialCheckBox) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (com.google.android.material.checkbox.MaterialCheckBox) bindings[6]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first rebind applies both the nickname and the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks used by executeBindings (0x6 and 0x5), so this one value
                // forces both updates.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter or invalidateAll until executeBindings clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 14 match the ids the two setters pass to notifyPropertyChanged; any other id
        // returns false.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (14 == variableId) {
            // A non-null value that is not a SavedCard throws ClassCastException here.
            setSavedCard((com.app.bart.model.parking.SavedCard) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setSavedCard(@Nullable com.app.bart.model.parking.SavedCard SavedCard) {
        this.mSavedCard = SavedCard;
        synchronized(this) {
            // Bit 0x2 feeds only the 0x6 test, so a new card does not reinstall the listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field, since the local field count is 0 and nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting under the lock means a setter running meanwhile adds its bit to
        // the fresh mask instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        com.app.bart.model.parking.SavedCard savedCard = mSavedCard;
        // 0x6 is the card bit or the invalidateAll bit. After setSavedCard alone the mask is 0x2:
        // 0x2 & 0x6 = 2, so the text updates, while 0x2 & 0x5 = 0 skips the listeners.
        if ((dirtyFlags & 0x6L) != 0) {
            // The nickname is read only at rebind time, and nothing here observes the card.
            // Changing the same SavedCard object in place does not refresh the text until
            // setSavedCard or invalidateAll marks it dirty. A null card gives null text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSavedCard, savedCard != null ? savedCard.getNickname() : null);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The root row, the delete image and both checkboxes share one listener, which
            // receives the tapped view and must tell them apart itself.
            this.mboundView0.setOnClickListener(clickListener);
            this.ivDeleteItem.setOnClickListener(clickListener);
            this.tvPrimary.setOnClickListener(clickListener);
            this.tvSecondary.setOnClickListener(clickListener);
        }
    }
}
