/*
 * Exposes the 21 views of R.layout.fragment_join_wait_list_summary as public final fields and
 * gives static inflate and bind entry points that all pass that layout id to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind. The library turns the id into the
 * concrete binding, which supplies the views through the protected constructor in its parameter
 * order. No data variables are declared, so any text these views show comes from the layout or
 * from code that writes to the fields.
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

public abstract class FragmentJoinWaitListSummaryBinding extends ViewDataBinding {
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
   * An AndroidX AppCompat Toolbar rather than android.widget.Toolbar, matching AppCompat action
   * bar calls.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * A MaterialButton, which still descends from TextView, so the text calls that work on the other
   * tv fields work here too.
   */
  @NonNull
  public final MaterialButton tvAddMeToWaitList;

  @NonNull
  public final TextView tvCost;

  @NonNull
  public final TextView tvCostHint;

  @NonNull
  public final TextView tvEmailForNotified;

  @NonNull
  public final TextView tvEmailForNotifiedHint;

  @NonNull
  public final TextView tvStationName;

  @NonNull
  public final TextView tvStationNameHint;

  @NonNull
  public final TextView tvStationStatus;

  @NonNull
  public final TextView tvStationStatusHint;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBetween;

  /**
   * The seven LinearLayouts and ten TextViews share types, so arguments passed out of order would
   * compile and run but wire the wrong views. Callers must keep the fields' alphabetical order
   * shown here.
   */
  protected FragmentJoinWaitListSummaryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivLogo, LinearLayout llHeadingTop, LinearLayout llPaymentDate,
      LinearLayout llPaymentDateDetailsHint, LinearLayout llPaymentDateValueDetails,
      LinearLayout llPaymentDetails, LinearLayout llPaymentDetailsHint,
      LinearLayout llPaymentMain, RelativeLayout rlMainTop, Toolbar toolbar,
      MaterialButton tvAddMeToWaitList, TextView tvCost, TextView tvCostHint,
      TextView tvEmailForNotified, TextView tvEmailForNotifiedHint, TextView tvStationName,
      TextView tvStationNameHint, TextView tvStationStatus, TextView tvStationStatusHint,
      TextView tvTitle, View viewBetween) {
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
    this.tvAddMeToWaitList = tvAddMeToWaitList;
    this.tvCost = tvCost;
    this.tvCostHint = tvCostHint;
    this.tvEmailForNotified = tvEmailForNotified;
    this.tvEmailForNotifiedHint = tvEmailForNotifiedHint;
    this.tvStationName = tvStationName;
    this.tvStationNameHint = tvStationNameHint;
    this.tvStationStatus = tvStationStatus;
    this.tvStationStatusHint = tvStationStatusHint;
    this.tvTitle = tvTitle;
    this.viewBetween = viewBetween;
  }

  @NonNull
  public static FragmentJoinWaitListSummaryBinding inflate(@NonNull LayoutInflater inflater,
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
  public static FragmentJoinWaitListSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters. Either way the binding is returned, not the view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_join_wait_list_summary, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentJoinWaitListSummaryBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static FragmentJoinWaitListSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The tree is inflated with no parent and left unattached, so the caller adds
    // binding.getRoot() to a container.
    return ViewDataBinding.<FragmentJoinWaitListSummaryBinding>inflateInternal(inflater, R.layout.fragment_join_wait_list_summary, null, false, component);
  }

  public static FragmentJoinWaitListSummaryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to inflate bindings. You shouldn't use it directly.
   *
   * @Deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static FragmentJoinWaitListSummaryBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the library which binding class to build for view; the cast assumes the
    // result is this type.
    return (FragmentJoinWaitListSummaryBinding)bind(component, view, R.layout.fragment_join_wait_list_summary);
  }
}
