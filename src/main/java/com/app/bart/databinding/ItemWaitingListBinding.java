/*
 * Holds typed references to the eight views of one waiting list row, plus a click listener
 * variable that a subclass applies to those views. The static inflate overloads build the row from
 * item_waiting_list, either under a parent or detached. The bind overloads wrap a row view that is
 * already inflated. Each overload without a component argument passes DataBindingUtil's default
 * component on to the overload that takes one. The listener field is declared here, but only the
 * abstract setter, implemented in the subclass, marks it for rebinding.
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

/**
 * Binding for one waiting list entry; the info, cancel, purchase and re-enroll taps go to the
 * clickListener variable.
 */
public abstract class ItemWaitingListBinding extends ViewDataBinding {
  /**
   * The constructor fills these view references once and they never change; callers reach the
   * row's widgets through them.
   */
  @NonNull
  public final ImageView ivExpireInfo;

  @NonNull
  public final TextView tvDeleteSetting;

  @NonNull
  public final TextView tvExpireDate;

  @NonNull
  public final TextView tvPermitDatesHint;

  @NonNull
  public final TextView tvPurchase;

  @NonNull
  public final TextView tvReEnroll;

  @NonNull
  public final TextView tvStationName;

  @NonNull
  public final TextView tvWaitListNumber;

  /**
   * Written only through setClickListener; getClickListener returns the last value set, which may
   * be null.
   */
  @Bindable
  protected OnClickListener mClickListener;

  protected ItemWaitingListBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivExpireInfo, TextView tvDeleteSetting, TextView tvExpireDate, TextView tvPermitDatesHint, TextView tvPurchase, TextView tvReEnroll, TextView tvStationName, TextView tvWaitListNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivExpireInfo = ivExpireInfo;
    this.tvDeleteSetting = tvDeleteSetting;
    this.tvExpireDate = tvExpireDate;
    this.tvPermitDatesHint = tvPermitDatesHint;
    this.tvPurchase = tvPurchase;
    this.tvReEnroll = tvReEnroll;
    this.tvStationName = tvStationName;
    this.tvWaitListNumber = tvWaitListNumber;
  }

  /**
   * Implementations store the listener and schedule a rebind so the tappable views pick it up.
   */
  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  @Nullable
  public OnClickListener getClickListener() {
    return mClickListener;
  }

  @NonNull
  public static ItemWaitingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWaitingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the row takes root's layout params but is not added to root; with
    // true, it is added at once.
    return ViewDataBinding.<ItemWaitingListBinding>inflateInternal(inflater, R.layout.item_waiting_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemWaitingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWaitingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the row is inflated detached and without parent layout params.
    return ViewDataBinding.<ItemWaitingListBinding>inflateInternal(inflater, R.layout.item_waiting_list, null, false, component);
  }

  public static ItemWaitingListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemWaitingListBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from item_waiting_list, using the given component; the cast
    // assumes that layout id.
    return (ItemWaitingListBinding)bind(component, view, R.layout.item_waiting_list);
  }
}
