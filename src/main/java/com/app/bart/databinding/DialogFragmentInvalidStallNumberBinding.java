/*
 * Declares the invalid stall number dialog binding: four text views and two variables, the dialog
 * fragment and an error string. Each variable has an abstract setter and a plain getter. Static
 * inflate and bind methods are fixed to R.layout.dialog_fragment_invalid_stall_number. Inflate
 * overloads without a component fill in DataBindingUtil.getDefaultComponent(), and every inflate
 * overload ends in ViewDataBinding.inflateInternal.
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
import com.app.bart.ui.parking.parkingFillDetails.InvalidStallNumberDialogFragment;

/**
 * Binding for the invalid stall number dialog: the message shows the error variable, and the cancel
 * and re-enter taps go back to the fragment.
 */
public abstract class DialogFragmentInvalidStallNumberBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvFailReason;

  @NonNull
  public final TextView tvReenter;

  @NonNull
  public final TextView tvTitleWarn;

  /**
   * Receives the cancel and re-enter taps; it is read when a tap happens, so it may be set or
   * replaced after the listeners are attached.
   */
  @Bindable
  protected InvalidStallNumberDialogFragment mFragment;

  /**
   * Text for tvFailReason; whatever is stored, null included, is passed straight to the text
   * adapter on the next pass.
   */
  @Bindable
  protected String mError;

  protected DialogFragmentInvalidStallNumberBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvCancel, TextView tvFailReason, TextView tvReenter, TextView tvTitleWarn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCancel = tvCancel;
    this.tvFailReason = tvFailReason;
    this.tvReenter = tvReenter;
    this.tvTitleWarn = tvTitleWarn;
  }

  /**
   * Implementations store the value and request a rebind without touching any view in this call.
   */
  public abstract void setFragment(@Nullable InvalidStallNumberDialogFragment fragment);

  @Nullable
  public InvalidStallNumberDialogFragment getFragment() {
    return mFragment;
  }

  /**
   * Implementations store the string and mark it dirty; the view changes only on the next binding
   * pass, not inside this call.
   */
  public abstract void setError(@Nullable String error);

  @Nullable
  public String getError() {
    return mError;
  }

  @NonNull
  public static DialogFragmentInvalidStallNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Default-component shortcut for the deprecated overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentInvalidStallNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root; root is still used as the
    // layout parent either way.
    return ViewDataBinding.<DialogFragmentInvalidStallNumberBinding>inflateInternal(inflater, R.layout.dialog_fragment_invalid_stall_number, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentInvalidStallNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentInvalidStallNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Standalone inflation: no parent, nothing attached.
    return ViewDataBinding.<DialogFragmentInvalidStallNumberBinding>inflateInternal(inflater, R.layout.dialog_fragment_invalid_stall_number, null, false, component);
  }

  public static DialogFragmentInvalidStallNumberBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentInvalidStallNumberBinding bind(@NonNull View view, @Nullable Object component) {
    // Hands the layout id to the parent's bind and casts the result to this type.
    return (DialogFragmentInvalidStallNumberBinding)bind(component, view, R.layout.dialog_fragment_invalid_stall_number);
  }
}
