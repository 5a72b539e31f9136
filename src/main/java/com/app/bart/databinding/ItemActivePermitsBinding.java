/*
 * Holds typed references to the views of the item_active_permits layout together with two bindable
 * variables: a click listener and a ResponsePermit. A caller obtains an instance from inflate or
 * bind, then calls setClickListener and setData. The concrete subclass records each value, marks
 * it dirty and pushes it into the views during a later binding pass. The getters return the value
 * last stored by the setters, not anything read back from the views. The static factories differ
 * only in parent, attach flag and binding component.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.parking.ResponsePermit;
import com.google.android.material.button.MaterialButton;

@SuppressWarnings("deprecation")
public abstract class ItemActivePermitsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llPaymentDetails;

  @NonNull
  public final LinearLayout llPaymentDetailsHint;

  @NonNull
  public final LinearLayout llPaymentMain;

  @NonNull
  public final RelativeLayout rlMainTop;

  @NonNull
  public final RecyclerView rvPermitDates;

  @NonNull
  public final TextView tvDeleteSetting;

  @NonNull
  public final TextView tvPaymentDate;

  @NonNull
  public final TextView tvPaymentDateHint;

  @NonNull
  public final TextView tvPaymentMethod;

  @NonNull
  public final TextView tvPaymentMethodHint;

  @NonNull
  public final TextView tvPermitDatesHint;

  /**
   * A MaterialButton, unlike the TextView its prefix suggests; it receives the shared click
   * listener.
   */
  @NonNull
  public final MaterialButton tvPurchasePermitAgain;

  @NonNull
  public final TextView tvStationName;

  @NonNull
  public final TextView tvStationNameHint;

  @NonNull
  public final View viewBetween;

  /**
   * Last listener given to setClickListener; the subclass attaches it to tvDeleteSetting and
   * tvPurchasePermitAgain. It is protected so the subclass can write it directly.
   */
  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * Last permit given to setData; only its station name is shown, in tvStationName, and null
   * clears that text.
   */
  @Bindable
  protected ResponsePermit mData;

  /**
   * The Impl subclass passes views in this parameter order from its bindings array; reordering the
   * parameters requires matching changes to its casts.
   */
  protected ItemActivePermitsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llPaymentDetails, LinearLayout llPaymentDetailsHint, LinearLayout llPaymentMain,
      RelativeLayout rlMainTop, RecyclerView rvPermitDates, TextView tvDeleteSetting,
      TextView tvPaymentDate, TextView tvPaymentDateHint, TextView tvPaymentMethod,
      TextView tvPaymentMethodHint, TextView tvPermitDatesHint,
      MaterialButton tvPurchasePermitAgain, TextView tvStationName, TextView tvStationNameHint,
      View viewBetween) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llPaymentDetails = llPaymentDetails;
    this.llPaymentDetailsHint = llPaymentDetailsHint;
    this.llPaymentMain = llPaymentMain;
    this.rlMainTop = rlMainTop;
    this.rvPermitDates = rvPermitDates;
    this.tvDeleteSetting = tvDeleteSetting;
    this.tvPaymentDate = tvPaymentDate;
    this.tvPaymentDateHint = tvPaymentDateHint;
    this.tvPaymentMethod = tvPaymentMethod;
    this.tvPaymentMethodHint = tvPaymentMethodHint;
    this.tvPermitDatesHint = tvPermitDatesHint;
    this.tvPurchasePermitAgain = tvPurchasePermitAgain;
    this.tvStationName = tvStationName;
    this.tvStationNameHint = tvStationNameHint;
    this.viewBetween = viewBetween;
  }

  /**
   * Implementations store the listener, set its dirty bit and request a rebind; the views change
   * only when that pass runs.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Same store-flag-rebind sequence as setClickListener, for the permit.
   */
  public abstract void setData(@Nullable ResponsePermit data);

  @Nullable
  public ResponsePermit getData() {
    return mData;
  }

  /**
   * Uses the default component registered through DataBindingUtil.
   */
  @NonNull
  public static ItemActivePermitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates item_active_permits under root and attaches it there only if attachToRoot is true.
   */
  @NonNull
  @Deprecated
  public static ItemActivePermitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemActivePermitsBinding>inflateInternal(inflater, R.layout.item_active_permits, root, attachToRoot, component);
  }

  /**
   * Parentless inflate with the default component.
   */
  @NonNull
  public static ItemActivePermitsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemActivePermitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the view stays detached.
    return ViewDataBinding.<ItemActivePermitsBinding>inflateInternal(inflater, R.layout.item_active_permits, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_active_permits.
   */
  public static ItemActivePermitsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemActivePermitsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemActivePermitsBinding)bind(component, view, R.layout.item_active_permits);
  }
}
