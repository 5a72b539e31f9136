/*
 * Declares the typed view holder for the item_notification_inner_setting layout. The static
 * inflate and bind methods create an instance and expose six child views as final fields. A single
 * clickListener variable is applied to the edit and delete text views by the subclass. Callers set
 * it through setClickListener, which is abstract here and completed in
 * ItemNotificationInnerSettingBindingImpl. getClickListener only reads the stored field, so it
 * returns the last value set, or null before any set.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.app.bart.R;

/**
 * Binding for one notification setting row; the edit and delete taps go to the clickListener variable.
 */
public abstract class ItemNotificationInnerSettingBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvWeekDays;

  @NonNull
  public final TextView tvDeleteSetting;

  @NonNull
  public final TextView tvEditSetting;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvStationName;

  @NonNull
  public final TextView tvTimeSelected;

  /**
   * Holds the listener last passed to setClickListener; it is protected so the subclass can read
   * it when it rebinds.
   */
  @Bindable
  protected OnClickListener mClickListener;

  /**
   * _localFieldCount tells the base class how many observable fields to track; the implementation
   * passes 0.
   */
  protected ItemNotificationInnerSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView rvWeekDays, TextView tvDeleteSetting, TextView tvEditSetting, TextView tvRouteName, TextView tvStationName, TextView tvTimeSelected) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvWeekDays = rvWeekDays;
    this.tvDeleteSetting = tvDeleteSetting;
    this.tvEditSetting = tvEditSetting;
    this.tvRouteName = tvRouteName;
    this.tvStationName = tvStationName;
    this.tvTimeSelected = tvTimeSelected;
  }

  /**
   * Abstract so the subclass can mark the listener dirty and schedule a rebind; storing the field
   * alone would not reach the views.
   */
  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  @Nullable
  public OnClickListener getClickListener() {
    return mClickListener;
  }

  @NonNull
  public static ItemNotificationInnerSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root only supplies layout
    // params and the row is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNotificationInnerSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_notification_inner_setting and returns the binding built for that
    // layout.
    return ViewDataBinding.<ItemNotificationInnerSettingBinding>inflateInternal(inflater, R.layout.item_notification_inner_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ItemNotificationInnerSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNotificationInnerSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the row comes back detached and without
    // parent layout params.
    return ViewDataBinding.<ItemNotificationInnerSettingBinding>inflateInternal(inflater, R.layout.item_notification_inner_setting, null, false, component);
  }

  public static ItemNotificationInnerSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemNotificationInnerSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of an item_notification_inner_setting layout.
    return (ItemNotificationInnerSettingBinding)bind(component, view, R.layout.item_notification_inner_setting);
  }
}
