/*
 * Abstract binding for the item_detail_permit_daily layout: it holds four view references plus a
 * reservation and a click listener as bindable variables. The static inflate and bind factories
 * all end in ViewDataBinding.inflateInternal or bind with that layout id, and those return the
 * concrete subclass built for the layout. The overloads without a component fill it in from
 * DataBindingUtil.getDefaultComponent. How a variable change reaches the views is left to the
 * subclass setters.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.model.parking.ResponsePermitReservation;

public abstract class ItemDetailPermitDailyBinding extends ViewDataBinding {
  /**
   * View references are fixed once at construction; the subclass supplies them from its mapped
   * view array in the constructor's parameter order.
   */
  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateMonth;

  @NonNull
  public final TextView tvDayName;

  @NonNull
  public final ImageView tvDeleteSetting;

  /**
   * Reservation last passed to setData; getData returns it unchanged, null included, and whether
   * setting it updates any view is up to the subclass.
   */
  @Bindable
  protected ResponsePermitReservation mData;

  /**
   * Listener last passed to setClickListener, returned as is by getClickListener.
   */
  @Bindable
  protected OnClickListener mClickListener;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable fields the binding
   * tracks; the subclass passes 0.
   */
  protected ItemDetailPermitDailyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDate, TextView tvDateMonth, TextView tvDayName, ImageView tvDeleteSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDate = tvDate;
    this.tvDateMonth = tvDateMonth;
    this.tvDayName = tvDayName;
    this.tvDeleteSetting = tvDeleteSetting;
  }

  /**
   * Subclasses decide whether storing the reservation also marks the binding dirty and schedules a
   * rebind.
   */
  public abstract void setData(@Nullable ResponsePermitReservation data);

  @Nullable
  public ResponsePermitReservation getData() {
    return mData;
  }

  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  @Nullable
  public OnClickListener getClickListener() {
    return mClickListener;
  }

  @NonNull
  public static ItemDetailPermitDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailPermitDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root; root is still used for
    // layout params when given.
    return ViewDataBinding.<ItemDetailPermitDailyBinding>inflateInternal(inflater, R.layout.item_detail_permit_daily, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDetailPermitDailyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailPermitDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout params apply and the view is not attached
    // anywhere.
    return ViewDataBinding.<ItemDetailPermitDailyBinding>inflateInternal(inflater, R.layout.item_detail_permit_daily, null, false, component);
  }

  @NonNull
  public static ItemDetailPermitDailyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDetailPermitDailyBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view instead of inflating one; the cast expects the view to come
    // from item_detail_permit_daily.
    return (ItemDetailPermitDailyBinding)bind(component, view, R.layout.item_detail_permit_daily);
  }
}
