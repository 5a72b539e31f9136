/*
 * Exposes the two TextViews of the item_daily_permit_date layout, tvDateMonth and tvDates, as
 * final fields, and offers static inflate and bind factories for that layout. No bindable
 * variables are declared, so the binding carries views only and any text is set on these fields
 * directly.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

@SuppressWarnings("deprecation")
public abstract class ItemDailyPermitDateBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvDateMonth;

  @NonNull
  public final TextView tvDates;

  /**
   * A subclass supplies both views from the inflated tree; the parameter order must match the
   * order in which it passes them.
   */
  protected ItemDailyPermitDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDateMonth, TextView tvDates) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDateMonth = tvDateMonth;
    this.tvDates = tvDates;
  }

  /**
   * Uses the default component registered through DataBindingUtil.
   */
  @NonNull
  public static ItemDailyPermitDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches the inflated view to root only when attachToRoot is true.
   */
  @NonNull
  @Deprecated
  public static ItemDailyPermitDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDailyPermitDateBinding>inflateInternal(inflater, R.layout.item_daily_permit_date, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDailyPermitDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that inflates with no parent and without attaching.
   */
  @NonNull
  @Deprecated
  public static ItemDailyPermitDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDailyPermitDateBinding>inflateInternal(inflater, R.layout.item_daily_permit_date, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_daily_permit_date.
   */
  public static ItemDailyPermitDateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDailyPermitDateBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDailyPermitDateBinding)bind(component, view, R.layout.item_daily_permit_date);
  }
}
