/*
 * Declares the typed holder for the item_saved_card layout, a row for one SavedCard with images,
 * two MaterialCheckBox controls and dividers. The static inflate and bind methods create an
 * instance and expose eight child views as final fields. clickListener and savedCard are held in
 * protected fields. They are set through abstract setters completed in the implementation and are
 * read back by plain getters. The implementation binds only the card's nickname and the listener
 * to the views.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

/**
 * Binding for one saved payment method row: the name follows savedCard, and the row, delete, primary
 * and secondary taps go to the clickListener variable.
 */
public abstract class ItemSavedCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCardImage;

  @NonNull
  public final ImageView ivDeleteItem;

  @NonNull
  public final LinearLayout llPrimarySecondary;

  /**
   * tvPrimary and tvSecondary are MaterialCheckBox controls, so a tap toggles their checked state
   * as well as reaching clickListener.
   */
  @NonNull
  public final MaterialCheckBox tvPrimary;

  @NonNull
  public final TextView tvSavedCard;

  @NonNull
  public final MaterialCheckBox tvSecondary;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDivider1;

  /**
   * Shared by the row root, the delete image and both checkboxes once bound.
   */
  @Bindable
  protected OnClickListener mClickListener;

  /**
   * Supplies the nickname shown in tvSavedCard; null until set, which gives null text.
   */
  @Bindable
  protected SavedCard mSavedCard;

  /**
   * The views are assigned once here from the mapped layout and are final, so they stay tied to
   * this inflated row.
   */
  protected ItemSavedCardBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivCardImage, ImageView ivDeleteItem, LinearLayout llPrimarySecondary, MaterialCheckBox tvPrimary, TextView tvSavedCard, MaterialCheckBox tvSecondary, View viewDivider, View viewDivider1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCardImage = ivCardImage;
    this.ivDeleteItem = ivDeleteItem;
    this.llPrimarySecondary = llPrimarySecondary;
    this.tvPrimary = tvPrimary;
    this.tvSavedCard = tvSavedCard;
    this.tvSecondary = tvSecondary;
    this.viewDivider = viewDivider;
    this.viewDivider1 = viewDivider1;
  }

  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  @Nullable
  public OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Abstract so the subclass can record a dirty bit and request a rebind; storing the field alone
   * would not refresh tvSavedCard.
   */
  public abstract void setSavedCard(@Nullable SavedCard savedCard);

  @Nullable
  public SavedCard getSavedCard() {
    return mSavedCard;
  }

  @NonNull
  public static ItemSavedCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSavedCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_saved_card and returns the binding built for that layout.
    return ViewDataBinding.<ItemSavedCardBinding>inflateInternal(inflater, R.layout.item_saved_card, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSavedCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSavedCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the row comes back detached and without
    // parent layout params.
    return ViewDataBinding.<ItemSavedCardBinding>inflateInternal(inflater, R.layout.item_saved_card, null, false, component);
  }

  public static ItemSavedCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSavedCardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of an item_saved_card layout.
    return (ItemSavedCardBinding)bind(component, view, R.layout.item_saved_card);
  }
}
