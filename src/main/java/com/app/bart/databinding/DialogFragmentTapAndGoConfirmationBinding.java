/*
 * Holds a typed reference to each view with an id in the tap-and-go confirmation dialog layout,
 * and provides static factories that either inflate that layout or wrap a view tree that is
 * already inflated. Each overload without a component argument fills in DataBindingUtil's default
 * component and forwards to the deprecated overload that takes the component as Object. That
 * overload passes this layout's resource id to ViewDataBinding. A subclass passes the found views
 * to the protected constructor, so each field is set once and then stays the same. No bindable
 * variables are declared, so callers read and change these views directly.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

public abstract class DialogFragmentTapAndGoConfirmationBinding extends ViewDataBinding {
  /**
   * The one SwitchCompat in the layout. No binding variable tracks its checked state, so callers
   * read it from this field.
   */
  @NonNull
  public final SwitchCompat cbAuthorize;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivParkingPaymentInfo;

  @NonNull
  public final LinearLayout llAmountAddedToPurse;

  @NonNull
  public final LinearLayout llAuthorize;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llCostParking;

  @NonNull
  public final LinearLayout llPurse;

  @NonNull
  public final LinearLayout llRemPurseBalance;

  @NonNull
  public final LinearLayout llTop;

  @NonNull
  public final LinearLayout llWhyPayingAmount;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView tvAmountAddedToPurse;

  @NonNull
  public final TextView tvAmountPurse;

  @NonNull
  public final TextView tvAuthText;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvParkingAmount;

  @NonNull
  public final TextView tvParkingFeesHint;

  @NonNull
  public final TextView tvPurseAmountHint;

  @NonNull
  public final TextView tvPurseBalance;

  @NonNull
  public final TextView tvPurseHint;

  @NonNull
  public final TextView tvRemPurseHint;

  @NonNull
  public final TextView tvSubmit;

  @NonNull
  public final TextView tvTopHeader;

  @NonNull
  public final TextView tvWhyPayingAmount;

  /**
   * This plain View and viewPurseBalance are held as the base View type, so only View methods such
   * as setVisibility can be called without a cast.
   */
  @NonNull
  public final View viewCostParking;

  @NonNull
  public final View viewPurseBalance;

  /**
   * The parameter order here must match the order the subclass uses when it casts its bindings
   * array. Swapping two parameters of the same type would silently wire the wrong view to a field.
   * _localFieldCount is the number of observable fields the binding watches.
   */
  protected DialogFragmentTapAndGoConfirmationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SwitchCompat cbAuthorize, ImageView ivLogo,
      ImageView ivParkingPaymentInfo, LinearLayout llAmountAddedToPurse, LinearLayout llAuthorize,
      LinearLayout llBottom, LinearLayout llCostParking, LinearLayout llPurse,
      LinearLayout llRemPurseBalance, LinearLayout llTop, LinearLayout llWhyPayingAmount,
      TextView msg, TextView tvAmountAddedToPurse, TextView tvAmountPurse, TextView tvAuthText,
      TextView tvCancel, TextView tvParkingAmount, TextView tvParkingFeesHint,
      TextView tvPurseAmountHint, TextView tvPurseBalance, TextView tvPurseHint,
      TextView tvRemPurseHint, TextView tvSubmit, TextView tvTopHeader, TextView tvWhyPayingAmount,
      View viewCostParking, View viewPurseBalance) {
    // The ViewDataBinding constructor runs first and ties the binding to _root before any view
    // field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.cbAuthorize = cbAuthorize;
    this.ivLogo = ivLogo;
    this.ivParkingPaymentInfo = ivParkingPaymentInfo;
    this.llAmountAddedToPurse = llAmountAddedToPurse;
    this.llAuthorize = llAuthorize;
    this.llBottom = llBottom;
    this.llCostParking = llCostParking;
    this.llPurse = llPurse;
    this.llRemPurseBalance = llRemPurseBalance;
    this.llTop = llTop;
    this.llWhyPayingAmount = llWhyPayingAmount;
    this.msg = msg;
    this.tvAmountAddedToPurse = tvAmountAddedToPurse;
    this.tvAmountPurse = tvAmountPurse;
    this.tvAuthText = tvAuthText;
    this.tvCancel = tvCancel;
    this.tvParkingAmount = tvParkingAmount;
    this.tvParkingFeesHint = tvParkingFeesHint;
    this.tvPurseAmountHint = tvPurseAmountHint;
    this.tvPurseBalance = tvPurseBalance;
    this.tvPurseHint = tvPurseHint;
    this.tvRemPurseHint = tvRemPurseHint;
    this.tvSubmit = tvSubmit;
    this.tvTopHeader = tvTopHeader;
    this.tvWhyPayingAmount = tvWhyPayingAmount;
    this.viewCostParking = viewCostParking;
    this.viewPurseBalance = viewPurseBalance;
  }

  /**
   * When attachToRoot is true, the inflated tree is added to root. When it is false, root only
   * supplies layout parameters, and the caller must attach the returned root view.
   */
  @NonNull
  public static DialogFragmentTapAndGoConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTapAndGoConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.dialog_fragment_tap_and_go_confirmation and returns its
    // binding, cast to this type. A null component is accepted.
    return ViewDataBinding.<DialogFragmentTapAndGoConfirmationBinding>inflateInternal(inflater, R.layout.dialog_fragment_tap_and_go_confirmation, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root view is detached and gets no layout parameters
   * from a container.
   */
  @NonNull
  public static DialogFragmentTapAndGoConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTapAndGoConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // The null parent and false attach flag are what make the result detached.
    return ViewDataBinding.<DialogFragmentTapAndGoConfirmationBinding>inflateInternal(inflater, R.layout.dialog_fragment_tap_and_go_confirmation, null, false, component);
  }

  /**
   * Wraps views already inflated from this layout instead of creating new ones.
   */
  public static DialogFragmentTapAndGoConfirmationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static DialogFragmentTapAndGoConfirmationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the library bind returns ViewDataBinding. The layout id decides
    // which binding class is built for the view.
    return (DialogFragmentTapAndGoConfirmationBinding)bind(component, view, R.layout.dialog_fragment_tap_and_go_confirmation);
  }
}
