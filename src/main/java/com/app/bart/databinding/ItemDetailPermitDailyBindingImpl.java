/*
 * Binds the daily reservation item: a CardView root, three date TextViews found by id, and a
 * delete ImageView found through its binding tag. Only the click listener reaches a view. Bit 0x1
 * marks a new listener and 0x4 a full invalidate. executeBindings takes and clears these flags
 * under the lock and sets the listener on tvDeleteSetting when either bit is set. setData keeps
 * the reservation without touching any view.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.bart.model.parking.ResponsePermitReservation;

public class ItemDetailPermitDailyBindingImpl extends ItemDetailPermitDailyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 has no id entry; mapBindings fills it from the layout's binding tag, which is why
        // tvDeleteSetting has its tag cleared in the constructor.
        sViewsWithIds.put(com.app.bart.R.id.tvDateMonth, 2);
        sViewsWithIds.put(com.app.bart.R.id.tvDate, 3);
        sViewsWithIds.put(com.app.bart.R.id.tvDayName, 4);
    }
    @NonNull
    private final CardView mboundView0;

    private long mDirtyFlags = -1L;

    public ItemDetailPermitDailyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0, the delete image at 1 and the three id-mapped TextViews at 2
        // to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemDetailPermitDailyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass order tvDate, tvDateMonth, tvDayName, tvDeleteSetting,
        // so the slots go in as 3, 2, 4, 1 rather than in index order.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (ImageView) bindings[1]
            );
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDeleteSetting.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the bit no setter uses; because the 0x5 mask in executeBindings includes
                // it, an invalidate forces the listener to be set again.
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
        // 2 is the id setClickListener reports through notifyPropertyChanged; any id other than 2
        // or 3 returns false so the caller knows this binding does not hold it.
        if (2 == variableId) {
            setClickListener((OnClickListener) variable);
        }
        else if (3 == variableId) {
            setData((ResponsePermitReservation) variable);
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
        // requestRebind schedules executeBindings instead of running it at once, so several setter
        // calls fold into one pass.
        super.requestRebind();
    }
    public void setData(@Nullable ResponsePermitReservation Data) {
        // Only stores the reference: no dirty bit, notification or rebind follows, and
        // executeBindings never reads mData.
        this.mData = Data;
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
            // Copying and then zeroing under the lock means a setter that runs during this pass
            // sets a fresh bit and gets its own later pass.
            mDirtyFlags = 0;
        }
        OnClickListener clickListener = mClickListener;

        // Example: setClickListener alone leaves flags 0x1, and 0x1 & 0x5 is nonzero, so the new
        // listener, null included, goes onto the delete image.
        if ((dirtyFlags & 0x5L) != 0) {
            this.tvDeleteSetting.setOnClickListener(clickListener);
        }
    }
}
