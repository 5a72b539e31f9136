/*
 * Holds the three text views of the program closed notice and two variables: the message string
 * put into tvFailReason, and the fragment that receives the OK tap, typed as the free parking
 * dialog fragment. The inflate overloads build layout_program_closed either under a parent or
 * detached. The bind overloads wrap a view already inflated from that layout. Overloads without a
 * component argument use DataBindingUtil's default component. Storing the values and scheduling
 * the rebind are left to the abstract setters' implementation.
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
import com.app.bart.ui.parking.parkingMain.FreeParkingDialogFragment;

/**
 * Binding for the program closed / warning notice: the message shows the error variable and the OK
 * tap goes back to the fragment.
 */
public abstract class LayoutProgramClosedBinding extends ViewDataBinding {
  /**
   * The constructor assigns these view references once; they are final and never null.
   */
  @NonNull
  public final TextView tvFailReason;

  @NonNull
  public final TextView tvOkay;

  @NonNull
  public final TextView tvTitleWarn;

  /**
   * Set only via setFragment, and may stay null; while it is null, the OK tap does nothing.
   */
  @Bindable
  protected FreeParkingDialogFragment mFragment;

  /**
   * Text for tvFailReason, applied on the next rebind after setError; null is accepted.
   */
  @Bindable
  protected String mError;

  protected LayoutProgramClosedBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvFailReason, TextView tvOkay, TextView tvTitleWarn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvFailReason = tvFailReason;
    this.tvOkay = tvOkay;
    this.tvTitleWarn = tvTitleWarn;
  }

  public abstract void setFragment(@Nullable FreeParkingDialogFragment fragment);

  @Nullable
  public FreeParkingDialogFragment getFragment() {
    return mFragment;
  }

  /**
   * The implementation marks only the message as stale, so a new error updates tvFailReason
   * without reattaching the OK listener.
   */
  public abstract void setError(@Nullable String error);

  @Nullable
  public String getError() {
    return mError;
  }

  @NonNull
  public static LayoutProgramClosedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramClosedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the view takes root's layout params without being added; with true,
    // it is added to root at once.
    return ViewDataBinding.<LayoutProgramClosedBinding>inflateInternal(inflater, R.layout.layout_program_closed, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutProgramClosedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramClosedBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the view is inflated detached and without parent layout params.
    return ViewDataBinding.<LayoutProgramClosedBinding>inflateInternal(inflater, R.layout.layout_program_closed, null, false, component);
  }

  public static LayoutProgramClosedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutProgramClosedBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from layout_program_closed, using the given component.
    return (LayoutProgramClosedBinding)bind(component, view, R.layout.layout_program_closed);
  }
}
