/*
 * Exposes the four text views of the dialog_payment_method_removal layout and three bindable
 * values for it: a title, an error reason and the confirmation dialog fragment. Instances come
 * from inflate or bind, both of which resolve through ViewDataBinding with that layout id. The
 * setters are abstract; DialogPaymentMethodRemovalBindingImpl in this document implements them,
 * writing the texts into the views and routing the cancel and continue clicks to the fragment.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;

public abstract class DialogPaymentMethodRemovalBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvCancel;

  @NonNull
  public final android.widget.TextView tvContinue;

  @NonNull
  public final android.widget.TextView tvFailReason;

  @NonNull
  public final android.widget.TextView tvTitle;

  @Bindable
  protected String mTitle;

  @Bindable
  protected PMRemovalConfirmationDialogFragment mFragment;

  @Bindable
  protected String mErrorReason;

  /**
   * Parameter order is cancel, continue, fail reason, title. DialogPaymentMethodRemovalBindingImpl
   * passes views from its bindings array in that order, so reordering here without changing that
   * caller would put the wrong TextView behind each field.
   */
  protected DialogPaymentMethodRemovalBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvCancel, TextView tvContinue, TextView tvFailReason,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCancel = tvCancel;
    this.tvContinue = tvContinue;
    this.tvFailReason = tvFailReason;
    this.tvTitle = tvTitle;
  }

  /**
   * Abstract. In DialogPaymentMethodRemovalBindingImpl, storing a title also marks it dirty and
   * requests a rebind, so the view text changes on the next binding pass, not at once.
   */
  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setFragment(@Nullable PMRemovalConfirmationDialogFragment fragment);

  @Nullable
  public PMRemovalConfirmationDialogFragment getFragment() {
    return mFragment;
  }

  public abstract void setErrorReason(@Nullable String errorReason);

  @Nullable
  public String getErrorReason() {
    return mErrorReason;
  }

  @NonNull
  public static DialogPaymentMethodRemovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPaymentMethodRemovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogPaymentMethodRemovalBinding>inflateInternal(inflater, R.layout.dialog_payment_method_removal, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, using the default DataBindingComponent, which is
   * null unless the app registered one.
   */
  @NonNull
  public static DialogPaymentMethodRemovalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogPaymentMethodRemovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogPaymentMethodRemovalBinding>inflateInternal(inflater, R.layout.dialog_payment_method_removal, null, false, component);
  }

  public static DialogPaymentMethodRemovalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the base bind result to this type, so the view must be the root of a
   * dialog_payment_method_removal layout.
   */
  @Deprecated
  public static DialogPaymentMethodRemovalBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogPaymentMethodRemovalBinding)bind(component, view, R.layout.dialog_payment_method_removal);
  }
}
