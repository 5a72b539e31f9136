/*
 * Declares the typed holder for the item_notification_settings layout. The static inflate and bind
 * methods create an instance and expose six child views as final fields. Two variables,
 * clickListener and settingName, are stored in protected fields. They are set through abstract
 * setters, which the implementation completes with dirty tracking and rebinding. The getters read
 * those fields directly, so they return null until the matching setter runs.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.app.bart.R;

/**
 * Binding for one notification type row: its name follows settingName, and the arrow, name and add
 * taps go to the clickListener variable.
 */
public abstract class ItemNotificationSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivDropDown;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final RecyclerView rvSettingsData;

  @NonNull
  public final TextView tvAddSettings;

  @NonNull
  public final TextView tvSettingName;

  @NonNull
  public final View viewBottom;

  /**
   * Shared by the drop-down image, the add text and the name text once bound.
   */
  @Bindable
  protected OnClickListener mClickListener;

  /**
   * Text shown in tvSettingName after the next rebind; null until set.
   */
  @Bindable
  protected String mSettingName;

  /**
   * The views are assigned once here from the mapped layout and are final, so they stay tied to
   * this inflated row.
   */
  protected ItemNotificationSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivDropDown, LinearLayout mainLayout, RecyclerView rvSettingsData, TextView tvAddSettings, TextView tvSettingName, View viewBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDropDown = ivDropDown;
    this.mainLayout = mainLayout;
    this.rvSettingsData = rvSettingsData;
    this.tvAddSettings = tvAddSettings;
    this.tvSettingName = tvSettingName;
    this.viewBottom = viewBottom;
  }

  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  @Nullable
  public OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Abstract so the subclass can record a dirty bit and request a rebind; storing the field alone
   * would not refresh tvSettingName.
   */
  public abstract void setSettingName(@Nullable String settingName);

  @Nullable
  public String getSettingName() {
    return mSettingName;
  }

  @NonNull
  public static ItemNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_notification_settings and returns the binding built for that layout.
    return ViewDataBinding.<ItemNotificationSettingsBinding>inflateInternal(inflater, R.layout.item_notification_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ItemNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the row comes back detached and without
    // parent layout params.
    return ViewDataBinding.<ItemNotificationSettingsBinding>inflateInternal(inflater, R.layout.item_notification_settings, null, false, component);
  }

  public static ItemNotificationSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemNotificationSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of an item_notification_settings layout.
    return (ItemNotificationSettingsBinding)bind(component, view, R.layout.item_notification_settings);
  }
}
