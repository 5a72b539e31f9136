/*
 * Holds the views of the transaction-failed dialog layout together with two bindable variables:
 * the fragment that handles clicks and the error text. Static factories either inflate that layout
 * or wrap a view tree that is already inflated, and overloads without a component argument use
 * DataBindingUtil's default component. The getters return the stored fields. The setters are
 * abstract, so a subclass decides how a new value marks the binding dirty and when the views are
 * updated. Callers set both variables after creating the binding so that the error is shown and
 * clicks reach the fragment.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionFailureDialogFragment;

public abstract class DialogFragmentTransactionFailedBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLogoForward;

  @NonNull
  public final RelativeLayout rlUpdateMethod;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvFailReason;

  @NonNull
  public final TextView tvUpdateMethod;

  @NonNull
  public final TextView tvUpdateMethodHint;

  @NonNull
  public final TextView tvUpdateMethodHint2;

  /**
   * Receives click events from the layout. While it is null, clicks do nothing.
   */
  @Bindable
  protected TransactionFailureDialogFragment mFragment;

  /**
   * Text shown in tvFailReason. A null value leaves that view blank.
   */
  @Bindable
  protected String mError;

  /**
   * Subclasses must pass the seven views in this order. Five of them are TextViews, so a wrong
   * order still compiles.
   */
  protected DialogFragmentTransactionFailedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivLogoForward, RelativeLayout rlUpdateMethod,
      TextView tvCancel, TextView tvFailReason, TextView tvUpdateMethod,
      TextView tvUpdateMethodHint, TextView tvUpdateMethodHint2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogoForward = ivLogoForward;
    this.rlUpdateMethod = rlUpdateMethod;
    this.tvCancel = tvCancel;
    this.tvFailReason = tvFailReason;
    this.tvUpdateMethod = tvUpdateMethod;
    this.tvUpdateMethodHint = tvUpdateMethodHint;
    this.tvUpdateMethodHint2 = tvUpdateMethodHint2;
  }

  @Nullable
  public TransactionFailureDialogFragment getFragment() {
    return mFragment;
  }

  /**
   * The subclass stores the fragment, marks it dirty and requests a rebind.
   */
  public abstract void setFragment(@Nullable TransactionFailureDialogFragment fragment);

  @Nullable
  public String getError() {
    return mError;
  }

  /**
   * The subclass stores the text, marks it dirty and requests a rebind. The new text appears on
   * the next binding pass, not at once.
   */
  public abstract void setError(@Nullable String error);

  @NonNull
  public static DialogFragmentTransactionFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTransactionFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.dialog_fragment_transaction_failed and returns its binding, cast to this
    // type.
    return ViewDataBinding.<DialogFragmentTransactionFailedBinding>inflateInternal(inflater, R.layout.dialog_fragment_transaction_failed, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentTransactionFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root has no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTransactionFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentTransactionFailedBinding>inflateInternal(inflater, R.layout.dialog_fragment_transaction_failed, null, false, component);
  }

  public static DialogFragmentTransactionFailedBinding bind(@NonNull View view) {
    // Wraps views already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static DialogFragmentTransactionFailedBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogFragmentTransactionFailedBinding)bind(component, view, R.layout.dialog_fragment_transaction_failed);
  }
}
