/*
 * Abstract binding for the item_licence_number layout: it holds seven view references plus a
 * saved-card string and a click listener as bindable variables. Every static factory ends in
 * ViewDataBinding.inflateInternal or bind with that layout id, which returns the concrete subclass
 * registered for the layout. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent. The abstract setters leave it to the subclass to mark the
 * binding dirty and push values into the views.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

public abstract class ItemLicenceNumberBinding extends ViewDataBinding {
  /**
   * All view references are set once by the constructor and marked non-null; the subclass takes
   * them from its mapped view array.
   */
  @NonNull
  public final ImageView ivCardImage;

  @NonNull
  public final TextView ivDelete;

  @NonNull
  public final TextView ivEdit;

  /**
   * mainTop is also the layout's root view; the subclass fills it from slot 0 of the mapped array.
   */
  @NonNull
  public final ConstraintLayout mainTop;

  @NonNull
  public final TextView tvSavedCard;

  @NonNull
  public final TextView tvSavedCardHint;

  @NonNull
  public final View viewDividerBetween;

  /**
   * Text last passed to setSavedCard; getSavedCard returns it unchanged, null included.
   */
  @Bindable
  protected String mSavedCard;

  /**
   * Listener last passed to setClickListener; the subclass may attach this one instance to several
   * views.
   */
  @Bindable
  protected OnClickListener mClickListener;

  /**
   * Parameters follow the field names in alphabetical order, and the subclass must pass its slots
   * in that same order.
   */
  protected ItemLicenceNumberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCardImage, TextView ivDelete, TextView ivEdit, ConstraintLayout mainTop,
      TextView tvSavedCard, TextView tvSavedCardHint, View viewDividerBetween) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCardImage = ivCardImage;
    this.ivDelete = ivDelete;
    this.ivEdit = ivEdit;
    this.mainTop = mainTop;
    this.tvSavedCard = tvSavedCard;
    this.tvSavedCardHint = tvSavedCardHint;
    this.viewDividerBetween = viewDividerBetween;
  }

  /**
   * Implementations are expected to schedule a rebind so the new text reaches the views.
   */
  public abstract void setSavedCard(@Nullable String savedCard);

  @Nullable
  public String getSavedCard() {
    return mSavedCard;
  }

  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  @Nullable
  public OnClickListener getClickListener() {
    return mClickListener;
  }

  @NonNull
  public static ItemLicenceNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLicenceNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root; root still supplies layout
    // params when given.
    return ViewDataBinding.<ItemLicenceNumberBinding>inflateInternal(inflater, R.layout.item_licence_number, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLicenceNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLicenceNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout params apply and nothing is attached.
    return ViewDataBinding.<ItemLicenceNumberBinding>inflateInternal(inflater, R.layout.item_licence_number, null, false, component);
  }

  @NonNull
  public static ItemLicenceNumberBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLicenceNumberBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing view instead of inflating; the cast expects that view to come from
    // item_licence_number.
    return (ItemLicenceNumberBinding)bind(component, view, R.layout.item_licence_number);
  }
}
