/*
 * Concrete binding for the saved-card row: it locates the views, keeps a bit mask of which
 * variables changed, and in executeBindings gives the click listener to four views and shows the
 * SavedCard nickname in tvSavedCard. Each setter ORs its bit into mDirtyFlags under the object
 * lock and requests a rebind. executeBindings takes and clears the mask under that same lock and
 * updates only the views whose bits are set. invalidateAll sets bit 0x4, which both the 0x5 and
 * 0x6 tests match, so a full rebind refreshes everything.
 */
package com.app.bart.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.bart.R;

public class MonthlyPermitSavedCardBindingImpl extends MonthlyPermitSavedCardBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views that have no bound expressions to their slots 5 to 8 in the bindings
     * array; slot 0 is the root and slots 1 to 4 are the bound views whose tags the constructor
     * clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivCardImage, 5);
        sViewsWithIds.put(R.id.view_divider1, 6);
        sViewsWithIds.put(R.id.llPrimarySecondary, 7);
        sViewsWithIds.put(R.id.viewDivider, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MonthlyPermitSavedCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the size of the bindings array, covering slots 0 through 8 used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MonthlyPermitSavedCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (com.google.android.material.checkbox.MaterialCheckBox) bindings[4]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[6]
            );
        // Once the bound views have been mapped, their tags are reset to null.
        this.ivDelete.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvPrimary.setTag(null);
        this.tvSavedCard.setTag(null);
        this.tvSecondary.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first binding pass writes the current listener and
        // nickname.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x4 alone matches both 0x5 and 0x6 in
                // executeBindings.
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
        // Ids 2 and 14 are the same ids the setters pass to notifyPropertyChanged; any other id
        // returns false so the caller knows this binding has no such variable, and a value of the
        // wrong type fails the cast.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (14 == variableId) {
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
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 no observable fields are registered, so field changes
        // never trigger a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the mask under the lock means a setter that runs during this
            // pass sets its bit again and is handled by the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        com.app.bart.model.parking.SavedCard savedCard = mSavedCard;
        java.lang.String savedCardNickname = null;

        if ((dirtyFlags & 0x6L) != 0) {



                // A null SavedCard leaves the nickname null, and null is what gets passed to
                // setText.
                if (savedCard != null) {
                    // read savedCard.nickname
                    savedCardNickname = savedCard.getNickname();
                }
        }
        // 0x5 is the listener bit plus the invalidate bit; after only setSavedCard the mask is
        // 0x2, and 0x2 & 0x5 is 0, so the listeners are not reassigned.
        if ((dirtyFlags & 0x5L) != 0) {

            this.ivDelete.setOnClickListener(clickListener);
            this.tvPrimary.setOnClickListener(clickListener);
            this.tvSavedCard.setOnClickListener(clickListener);
            this.tvSecondary.setOnClickListener(clickListener);
        }
        // 0x6 is the SavedCard bit plus the invalidate bit, so the text is rewritten only when the
        // card changed or after invalidateAll.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSavedCard, savedCardNickname);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): savedCard
        flag 2 (0x4L): null
    flag mapping end*/
}
