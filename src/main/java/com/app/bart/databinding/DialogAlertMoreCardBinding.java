/*
 * Declares the alert dialog binding's four text views and its one variable, the
 * AlertPaymentMethods fragment. Static inflate and bind methods are all tied to
 * R.layout.dialog_alert_more_card. The setter is abstract so the concrete binding can record the
 * change and schedule a rebind, while the getter just returns the stored field.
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
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;

/**
 * Binding for the payment-method alert dialog; OK and cancel taps go back to the fragment, which sets the texts.
 */
public abstract class DialogAlertMoreCardBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvFailReason;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvOkay;

  /**
   * Written by the concrete binding's setFragment; while it is null, taps on the dialog's buttons
   * are ignored.
   */
  @Bindable
  protected AlertPaymentMethods mFragment;

  protected DialogAlertMoreCardBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvCancel, TextView tvFailReason, TextView tvHeader, TextView tvOkay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCancel = tvCancel;
    this.tvFailReason = tvFailReason;
    this.tvHeader = tvHeader;
    this.tvOkay = tvOkay;
  }

  /**
   * Implementations store the value and request a rebind; the click handler reads the stored field
   * at tap time, so it may be set after inflation.
   */
  public abstract void setFragment(@Nullable AlertPaymentMethods fragment);

  @Nullable
  public AlertPaymentMethods getFragment() {
    return mFragment;
  }

  @NonNull
  public static DialogAlertMoreCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component; the deprecated overload below does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAlertMoreCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload reaches this same layout id; component may be null.
    return ViewDataBinding.<DialogAlertMoreCardBinding>inflateInternal(inflater, R.layout.dialog_alert_more_card, root, attachToRoot, component);
  }

  @NonNull
  public static DialogAlertMoreCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAlertMoreCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the root view
    // itself.
    return ViewDataBinding.<DialogAlertMoreCardBinding>inflateInternal(inflater, R.layout.dialog_alert_more_card, null, false, component);
  }

  public static DialogAlertMoreCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogAlertMoreCardBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogAlertMoreCardBinding)bind(component, view, R.layout.dialog_alert_more_card);
  }
}
