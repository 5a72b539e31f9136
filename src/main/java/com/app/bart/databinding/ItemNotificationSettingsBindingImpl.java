/*
 * Implements the notification type row binding with a three-bit dirty mask: 0x1 for clickListener,
 * 0x2 for settingName and 0x4 set by invalidateAll. Each setter stores its value, sets its bit,
 * reports the property change and requests a rebind. executeBindings then takes and clears the
 * mask under the lock and updates only the views whose inputs changed. The constructor ends with
 * invalidateAll, so the first pass writes both the text and the listeners.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one notification type row: its name follows settingName, and the arrow, name and add
 * taps go to the clickListener variable.
 */
public class ItemNotificationSettingsBindingImpl extends ItemNotificationSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.app.bart.R.id.ivDropDown, 1);
        sViewsWithIds.put(com.app.bart.R.id.mainLayout, 2);
        sViewsWithIds.put(com.app.bart.R.id.rvSettingsData, 3);
        sViewsWithIds.put(com.app.bart.R.id.tvAddSettings, 4);
        sViewsWithIds.put(com.app.bart.R.id.tvSettingName, 5);
        sViewsWithIds.put(com.app.bart.R.id.viewBottom, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ItemNotificationSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array size: the root in slot 0 plus the six ids mapped in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemNotificationSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 because no observable field is watched; each cast must match the view type at
        // its slot or a ClassCastException is thrown.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first rebind applies both the name and the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks used by executeBindings (0x6 and 0x5), so this one value
                // forces the text and the listener updates.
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
        // Ids 2 and 15 match the ids the two setters pass to notifyPropertyChanged; any other id
        // returns false.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (15 == variableId) {
            // A non-null value that is not a String throws ClassCastException here.
            setSettingName((java.lang.String) variable);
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

    public void setSettingName(@Nullable java.lang.String SettingName) {
        this.mSettingName = SettingName;
        synchronized(this) {
            // Bit 0x2 feeds only the 0x6 test, so a name change does not reinstall the listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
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
        java.lang.String settingName = mSettingName;
        // 0x6 is the name bit or the invalidateAll bit. After setSettingName alone the mask is
        // 0x2: 0x2 & 0x6 = 2, so the text updates, while 0x2 & 0x5 = 0 leaves the listeners as
        // they are.
        if ((dirtyFlags & 0x6L) != 0) {
            // settingName may be null here and is passed on unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSettingName, settingName);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Three views share one listener, which receives the tapped view and must tell the
            // arrow, add and name apart itself.
            this.ivDropDown.setOnClickListener(clickListener);
            this.tvAddSettings.setOnClickListener(clickListener);
            this.tvSettingName.setOnClickListener(clickListener);
        }
    }
}
