/*
 * Abstract binding for the item_monthly_active_permit layout, an active monthly permit card with
 * station, dates and payment details. It exposes twenty view references plus a permit and a click
 * listener as bindable variables. Every static factory ends in ViewDataBinding.inflateInternal or
 * bind with that layout id, which returns the concrete subclass built for the layout. The
 * overloads without a component pass DataBindingUtil.getDefaultComponent. The abstract setters are
 * where the subclass marks the binding dirty and schedules the rebind that updates the views.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.model.parking.ResponsePermit;
import com.google.android.material.button.MaterialButton;

public abstract class ItemMonthlyActivePermitBinding extends ViewDataBinding {
  /**
   * The LinearLayout fields are container groups inside the card; they are exposed so callers can
   * reach them, for example to show or hide a whole group.
   */
  @NonNull
  public final LinearLayout llPaymentDate;

  @NonNull
  public final LinearLayout llPaymentDateDetailsHint;

  @NonNull
  public final LinearLayout llPaymentDateValueDetails;

  @NonNull
  public final LinearLayout llPaymentDetails;

  @NonNull
  public final LinearLayout llPaymentDetailsHint;

  @NonNull
  public final LinearLayout llPaymentMain;

  /**
   * rlMainTop is a child RelativeLayout; the subclass keeps the layout's root RelativeLayout in a
   * separate private field.
   */
  @NonNull
  public final RelativeLayout rlMainTop;

  @NonNull
  public final TextView tvDateForPayment;

  /**
   * tvDeleteSetting and tvEditPaymentMethod are the views the subclass gives the click listener;
   * tvEditPaymentMethod is a MaterialButton rather than a TextView.
   */
  @NonNull
  public final TextView tvDeleteSetting;

  @NonNull
  public final MaterialButton tvEditPaymentMethod;

  @NonNull
  public final TextView tvPaymentDateCommence;

  @NonNull
  public final TextView tvPaymentMethod2Hint;

  @NonNull
  public final TextView tvPaymentMethodHint;

  @NonNull
  public final TextView tvPermitDatesHint;

  @NonNull
  public final TextView tvPrimaryPaymentMethod;

  @NonNull
  public final TextView tvSecondaryPaymentMethod;

  @NonNull
  public final TextView tvStartDate;

  /**
   * tvStationName is the one view whose content the subclass fills from the permit; the other text
   * views are only exposed to callers.
   */
  @NonNull
  public final TextView tvStationName;

  @NonNull
  public final TextView tvStationNameHint;

  /**
   * viewBetween is typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewBetween;

  /**
   * Permit last passed to setData; getData returns it unchanged, null included.
   */
  @Bindable
  protected ResponsePermit mData;

  /**
   * Listener last passed to setClickListener; the subclass attaches one instance to more than one
   * view.
   */
  @Bindable
  protected OnClickListener mClickListener;

  /**
   * Parameters follow the field names in alphabetical order, which the subclass must match when
   * passing its slots; a slot passed in the wrong position fails at the cast or binds the wrong
   * view.
   */
  protected ItemMonthlyActivePermitBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout llPaymentDate, LinearLayout llPaymentDateDetailsHint,
      LinearLayout llPaymentDateValueDetails, LinearLayout llPaymentDetails,
      LinearLayout llPaymentDetailsHint, LinearLayout llPaymentMain, RelativeLayout rlMainTop,
      TextView tvDateForPayment, TextView tvDeleteSetting, MaterialButton tvEditPaymentMethod,
      TextView tvPaymentDateCommence, TextView tvPaymentMethod2Hint, TextView tvPaymentMethodHint,
      TextView tvPermitDatesHint, TextView tvPrimaryPaymentMethod, TextView tvSecondaryPaymentMethod,
      TextView tvStartDate, TextView tvStationName, TextView tvStationNameHint, View viewBetween) {
    // _localFieldCount is the number of observable fields ViewDataBinding tracks for this binding;
    // the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.llPaymentDate = llPaymentDate;
    this.llPaymentDateDetailsHint = llPaymentDateDetailsHint;
    this.llPaymentDateValueDetails = llPaymentDateValueDetails;
    this.llPaymentDetails = llPaymentDetails;
    this.llPaymentDetailsHint = llPaymentDetailsHint;
    this.llPaymentMain = llPaymentMain;
    this.rlMainTop = rlMainTop;
    this.tvDateForPayment = tvDateForPayment;
    this.tvDeleteSetting = tvDeleteSetting;
    this.tvEditPaymentMethod = tvEditPaymentMethod;
    this.tvPaymentDateCommence = tvPaymentDateCommence;
    this.tvPaymentMethod2Hint = tvPaymentMethod2Hint;
    this.tvPaymentMethodHint = tvPaymentMethodHint;
    this.tvPermitDatesHint = tvPermitDatesHint;
    this.tvPrimaryPaymentMethod = tvPrimaryPaymentMethod;
    this.tvSecondaryPaymentMethod = tvSecondaryPaymentMethod;
    this.tvStartDate = tvStartDate;
    this.tvStationName = tvStationName;
    this.tvStationNameHint = tvStationNameHint;
    this.viewBetween = viewBetween;
  }

  /**
   * Implementations are expected to mark the binding dirty so the station name is refreshed on the
   * next pass.
   */
  public abstract void setData(@Nullable ResponsePermit data);

  @Nullable
  public ResponsePermit getData() {
    return mData;
  }

  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  @Nullable
  public OnClickListener getClickListener() {
    return mClickListener;
  }

  @NonNull
  public static ItemMonthlyActivePermitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMonthlyActivePermitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root; root still supplies layout
    // params when given.
    return ViewDataBinding.<ItemMonthlyActivePermitBinding>inflateInternal(inflater, R.layout.item_monthly_active_permit, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMonthlyActivePermitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMonthlyActivePermitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout params apply and the view is left unattached.
    return ViewDataBinding.<ItemMonthlyActivePermitBinding>inflateInternal(inflater, R.layout.item_monthly_active_permit, null, false, component);
  }

  @NonNull
  public static ItemMonthlyActivePermitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMonthlyActivePermitBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing view instead of inflating; the cast expects the view to come from
    // item_monthly_active_permit.
    return (ItemMonthlyActivePermitBinding)bind(component, view, R.layout.item_monthly_active_permit);
  }
}
