/*
 * Declares the binding type for the dialog_fragment_show_carpool_id layout: three public text
 * views, two bindable variables (an id string and a CarpoolIdDialogFragment) whose setters a
 * subclass supplies, and static factories. The inflate and bind overloads without a component pass
 * DataBindingUtil's default component to their deprecated counterparts. Those counterparts hand
 * the layout resource to ViewDataBinding, which creates the binding or attaches it to an existing
 * view.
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
import com.app.bart.ui.parking.CarpoolIdDialogFragment;

public abstract class DialogFragmentShowCarpoolIdBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvPayNow;

  @Bindable
  protected String mId;

  @Bindable
  protected CarpoolIdDialogFragment mFragment;

  /**
   * Receives views the subclass has already found; _localFieldCount is the number of observable
   * fields the subclass tracks.
   */
  protected DialogFragmentShowCarpoolIdBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvCancel, TextView tvId, TextView tvPayNow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCancel = tvCancel;
    this.tvId = tvId;
    this.tvPayNow = tvPayNow;
  }

  public abstract void setId(@Nullable String id);

  @Nullable
  public String getId() {
    return mId;
  }

  public abstract void setFragment(@Nullable CarpoolIdDialogFragment fragment);

  @Nullable
  public CarpoolIdDialogFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static DialogFragmentShowCarpoolIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentShowCarpoolIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout with root as parent; when attachToRoot is false, root only supplies
    // layout parameters and the caller adds the view.
    return ViewDataBinding.<DialogFragmentShowCarpoolIdBinding>inflateInternal(inflater, R.layout.dialog_fragment_show_carpool_id, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentShowCarpoolIdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentShowCarpoolIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view itself.
    return ViewDataBinding.<DialogFragmentShowCarpoolIdBinding>inflateInternal(inflater, R.layout.dialog_fragment_show_carpool_id, null, false, component);
  }

  public static DialogFragmentShowCarpoolIdBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentShowCarpoolIdBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Looks up the binding for a view inflated from this layout and casts it to this type.
    return (DialogFragmentShowCarpoolIdBinding)bind(component, view, R.layout.dialog_fragment_show_carpool_id);
  }
}
