/*
 * Holds typed references to the views of the monthly_permit_saved_card layout and two bindable
 * variables, a click listener and a SavedCard, whose setters are left abstract for a concrete
 * subclass. Every static inflate and bind method goes through ViewDataBinding with that one layout
 * resource and casts the result, so the object returned is whichever subclass the data binding
 * runtime creates for this layout. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the overloads that take one.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.model.parking.SavedCard;
import com.google.android.material.checkbox.MaterialCheckBox;

public abstract class MonthlyPermitSavedCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCardImage;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llPrimarySecondary;

  /**
   * tvPrimary is a CheckBox and tvSecondary a MaterialCheckBox, not text views; the subclass gives
   * both the same click listener as ivDelete and tvSavedCard.
   */
  @NonNull
  public final CheckBox tvPrimary;

  @NonNull
  public final TextView tvSavedCard;

  @NonNull
  public final MaterialCheckBox tvSecondary;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDivider1;

  /**
   * The subclass setters write these fields before marking them dirty, so the getters return the
   * last value set, or null if none has been set.
   */
  @Bindable
  protected View.OnClickListener mClickListener;

  @Bindable
  protected SavedCard mSavedCard;

  /**
   * The view arguments must come in this fixed order; the subclass casts each one out of a slot of
   * its bindings array, and _localFieldCount goes straight to ViewDataBinding.
   */
  protected MonthlyPermitSavedCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCardImage, ImageView ivDelete, LinearLayout llPrimarySecondary, CheckBox tvPrimary,
      TextView tvSavedCard, MaterialCheckBox tvSecondary, View viewDivider, View viewDivider1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCardImage = ivCardImage;
    this.ivDelete = ivDelete;
    this.llPrimarySecondary = llPrimarySecondary;
    this.tvPrimary = tvPrimary;
    this.tvSavedCard = tvSavedCard;
    this.tvSecondary = tvSecondary;
    this.viewDivider = viewDivider;
    this.viewDivider1 = viewDivider1;
  }

  /**
   * Implementations store the listener, mark it dirty and request a rebind, so views pick it up on
   * the next binding pass rather than at once; null is accepted.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setSavedCard(@Nullable SavedCard savedCard);

  @Nullable
  public SavedCard getSavedCard() {
    return mSavedCard;
  }

  @NonNull
  public static MonthlyPermitSavedCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.monthly_permit_saved_card, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static MonthlyPermitSavedCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding created for this layout being a
    // MonthlyPermitSavedCardBinding; root and attachToRoot are passed through unchanged.
    return (MonthlyPermitSavedCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.monthly_permit_saved_card, root, attachToRoot, component);
  }

  @NonNull
  public static MonthlyPermitSavedCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.monthly_permit_saved_card, null, false, component)
   */
  @NonNull
  @Deprecated
  public static MonthlyPermitSavedCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the inflated view is returned without being added
    // to any parent.
    return (MonthlyPermitSavedCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.monthly_permit_saved_card, null, false, component);
  }

  public static MonthlyPermitSavedCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static MonthlyPermitSavedCardBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Maps a view that was already inflated from this layout to its binding instead of inflating a
    // new one.
    return (MonthlyPermitSavedCardBinding)bind(component, view, R.layout.monthly_permit_saved_card);
  }
}
