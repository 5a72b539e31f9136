/*
 * Holds typed references to the six views with ids in the tap-and-go unsubscribe confirmation
 * layout: two LinearLayout containers and four TextViews. Static factories either inflate that
 * layout or wrap a view tree that is already inflated. Each overload without a component argument
 * uses DataBindingUtil's default component and forwards to the deprecated overload that takes the
 * component as Object. That overload names the layout resource to ViewDataBinding. No bindable
 * variables are declared, so callers set text and click handling on these views directly.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

public abstract class DialogFragmentTapAndGoUnsubscribeConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llTop;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSubmit;

  @NonNull
  public final TextView tvTopHeader;

  /**
   * The subclass must pass views in exactly this order, with llBottom first. Since four of the
   * parameters share the TextView type, a mix-up compiles fine but binds the wrong views.
   */
  protected DialogFragmentTapAndGoUnsubscribeConfirmationBinding(Object _bindingComponent,
      View _root, int _localFieldCount, LinearLayout llBottom, LinearLayout llTop, TextView msg,
      TextView tvCancel, TextView tvSubmit, TextView tvTopHeader) {
    // Ties the binding to _root before the view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.llBottom = llBottom;
    this.llTop = llTop;
    this.msg = msg;
    this.tvCancel = tvCancel;
    this.tvSubmit = tvSubmit;
    this.tvTopHeader = tvTopHeader;
  }

  /**
   * When attachToRoot is false, root only provides layout parameters and the caller attaches the
   * returned view.
   */
  @NonNull
  public static DialogFragmentTapAndGoUnsubscribeConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTapAndGoUnsubscribeConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflates R.layout.dialog_fragment_tap_and_go_unsubscribe_confirmation and returns its
    // binding, cast to this type.
    return ViewDataBinding.<DialogFragmentTapAndGoUnsubscribeConfirmationBinding>inflateInternal(inflater, R.layout.dialog_fragment_tap_and_go_unsubscribe_confirmation, root, attachToRoot, component);
  }

  /**
   * The result has no parent and no container layout parameters.
   */
  @NonNull
  public static DialogFragmentTapAndGoUnsubscribeConfirmationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTapAndGoUnsubscribeConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentTapAndGoUnsubscribeConfirmationBinding>inflateInternal(inflater, R.layout.dialog_fragment_tap_and_go_unsubscribe_confirmation, null, false, component);
  }

  /**
   * Wraps views already inflated from this layout.
   */
  public static DialogFragmentTapAndGoUnsubscribeConfirmationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static DialogFragmentTapAndGoUnsubscribeConfirmationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast narrows the library's ViewDataBinding result to this type. The layout id selects
    // the binding class.
    return (DialogFragmentTapAndGoUnsubscribeConfirmationBinding)bind(component, view, R.layout.dialog_fragment_tap_and_go_unsubscribe_confirmation);
  }
}
