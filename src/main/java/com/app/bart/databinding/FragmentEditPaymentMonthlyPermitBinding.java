/*
 * Exposes the views of R.layout.fragment_edit_payment_monthly_permit as public final fields and
 * offers static ways to inflate that layout or bind an existing view tree to it. Every inflate and
 * bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout
 * id, and the library turns the id into the concrete subclass, which fills the fields through the
 * protected constructor. No data variables are declared, so callers read and change the views
 * directly.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.google.android.material.button.MaterialButton;

public abstract class FragmentEditPaymentMonthlyPermitBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llHeadingTop;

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

  @NonNull
  public final RelativeLayout rlMainTop;

  /**
   * This is the AndroidX AppCompat Toolbar, not android.widget.Toolbar, so it fits AppCompat calls
   * such as setSupportActionBar.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Declared as a MaterialButton although named like the text views; MaterialButton still descends
   * from TextView, so text setters apply.
   */
  @NonNull
  public final MaterialButton tvConfirmEditPayment;

  @NonNull
  public final TextView tvDateForPayment;

  @NonNull
  public final TextView tvDeleteSetting;

  @NonNull
  public final TextView tvEditMethods;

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

  @NonNull
  public final TextView tvStationName;

  @NonNull
  public final TextView tvStationNameHint;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBetween;

  /**
   * Parameters follow the fields' alphabetical order. The subclass must pass views in exactly this
   * order: seven LinearLayouts and eleven TextViews share types, so a misordered pair would
   * compile and run but wire the wrong views.
   */
  protected FragmentEditPaymentMonthlyPermitBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivLogo, LinearLayout llHeadingTop, LinearLayout llPaymentDate,
      LinearLayout llPaymentDateDetailsHint, LinearLayout llPaymentDateValueDetails,
      LinearLayout llPaymentDetails, LinearLayout llPaymentDetailsHint,
      LinearLayout llPaymentMain, RelativeLayout rlMainTop, Toolbar toolbar,
      MaterialButton tvConfirmEditPayment, TextView tvDateForPayment, TextView tvDeleteSetting,
      TextView tvEditMethods, TextView tvPaymentMethodHint, TextView tvPermitDatesHint,
      TextView tvPrimaryPaymentMethod, TextView tvSecondaryPaymentMethod, TextView tvStartDate,
      TextView tvStationName, TextView tvStationNameHint, TextView tvTitle, View viewBetween) {
    // _localFieldCount is the number of observable fields the subclass tracks;
    // FragmentEditPaymentMonthlyPermitBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogo = ivLogo;
    this.llHeadingTop = llHeadingTop;
    this.llPaymentDate = llPaymentDate;
    this.llPaymentDateDetailsHint = llPaymentDateDetailsHint;
    this.llPaymentDateValueDetails = llPaymentDateValueDetails;
    this.llPaymentDetails = llPaymentDetails;
    this.llPaymentDetailsHint = llPaymentDetailsHint;
    this.llPaymentMain = llPaymentMain;
    this.rlMainTop = rlMainTop;
    this.toolbar = toolbar;
    this.tvConfirmEditPayment = tvConfirmEditPayment;
    this.tvDateForPayment = tvDateForPayment;
    this.tvDeleteSetting = tvDeleteSetting;
    this.tvEditMethods = tvEditMethods;
    this.tvPaymentMethodHint = tvPaymentMethodHint;
    this.tvPermitDatesHint = tvPermitDatesHint;
    this.tvPrimaryPaymentMethod = tvPrimaryPaymentMethod;
    this.tvSecondaryPaymentMethod = tvSecondaryPaymentMethod;
    this.tvStartDate = tvStartDate;
    this.tvStationName = tvStationName;
    this.tvStationNameHint = tvStationNameHint;
    this.tvTitle = tvTitle;
    this.viewBetween = viewBetween;
  }

  @NonNull
  public static FragmentEditPaymentMonthlyPermitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // getDefaultComponent returns the component set globally through DataBindingUtil, or null when
    // none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to inflate bindings. You shouldn't use it directly.
   *
   * @Deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static FragmentEditPaymentMonthlyPermitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the inflated tree is
    // not added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_edit_payment_monthly_permit, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEditPaymentMonthlyPermitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to inflate bindings. You shouldn't use it directly.
   *
   * @Deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static FragmentEditPaymentMonthlyPermitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the root gets no parent layout parameters
    // and the caller must attach binding.getRoot() itself.
    return ViewDataBinding.<FragmentEditPaymentMonthlyPermitBinding>inflateInternal(inflater, R.layout.fragment_edit_payment_monthly_permit, null, false, component);
  }

  public static FragmentEditPaymentMonthlyPermitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to inflate bindings. You shouldn't use it directly.
   *
   * @Deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static FragmentEditPaymentMonthlyPermitBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the library which binding class to build for view; the cast assumes the
    // result is this type.
    return (FragmentEditPaymentMonthlyPermitBinding)bind(component, view, R.layout.fragment_edit_payment_monthly_permit);
  }
}
