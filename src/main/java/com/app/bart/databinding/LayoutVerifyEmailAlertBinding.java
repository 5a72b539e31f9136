/*
 * Holds the three text views of the login alert and two variables: an error string for
 * tvFailReason and the invalid login details dialog fragment that handles the OK tap. Layout
 * layout_verify_email_alert is inflated by the inflate overloads, either under a parent or
 * detached. The bind overloads wrap a view that already came from that layout. Every overload
 * lacking a component argument forwards DataBindingUtil's default component. The subclass
 * implements the setters, which store each value and mark it for the next rebind.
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
import com.app.bart.ui.parking.loginBeforeParking.InvalidLoginDetailsDialogFragment;

/**
 * Binding for the login alert: the message shows the error variable and the OK tap goes back to the
 * fragment.
 */
public abstract class LayoutVerifyEmailAlertBinding extends ViewDataBinding {
  /**
   * Filled once in the constructor; these final references give callers direct access to the
   * alert's text views.
   */
  @NonNull
  public final TextView tvFailReason;

  @NonNull
  public final TextView tvOkay;

  @NonNull
  public final TextView tvTitleWarn;

  /**
   * Written only through setFragment; while it is null, the OK tap is ignored.
   */
  @Bindable
  protected InvalidLoginDetailsDialogFragment mFragment;

  /**
   * The message for tvFailReason; a change reaches the view only after setError schedules a
   * rebind.
   */
  @Bindable
  protected String mError;

  protected LayoutVerifyEmailAlertBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvFailReason, TextView tvOkay, TextView tvTitleWarn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvFailReason = tvFailReason;
    this.tvOkay = tvOkay;
    this.tvTitleWarn = tvTitleWarn;
  }

  /**
   * Storing a new fragment needs no view update, because the OK callback fetches the current
   * fragment on each tap.
   */
  public abstract void setFragment(@Nullable InvalidLoginDetailsDialogFragment fragment);

  @Nullable
  public InvalidLoginDetailsDialogFragment getFragment() {
    return mFragment;
  }

  /**
   * The implementation flags just the message, so only tvFailReason is rewritten on the next pass.
   */
  public abstract void setError(@Nullable String error);

  @Nullable
  public String getError() {
    return mError;
  }

  @NonNull
  public static LayoutVerifyEmailAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutVerifyEmailAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot false borrows root's layout params without adding the view; true adds it to
    // root immediately.
    return ViewDataBinding.<LayoutVerifyEmailAlertBinding>inflateInternal(inflater, R.layout.layout_verify_email_alert, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutVerifyEmailAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutVerifyEmailAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates detached, so the view gets no parent layout params.
    return ViewDataBinding.<LayoutVerifyEmailAlertBinding>inflateInternal(inflater, R.layout.layout_verify_email_alert, null, false, component);
  }

  public static LayoutVerifyEmailAlertBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutVerifyEmailAlertBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from layout_verify_email_alert, using the given component.
    return (LayoutVerifyEmailAlertBinding)bind(component, view, R.layout.layout_verify_email_alert);
  }
}
