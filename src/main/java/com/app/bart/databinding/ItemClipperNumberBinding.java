/*
 * Holds typed references to the four views of the item_clipper_number layout and two bindable
 * variables, a click listener and a saved card string. The setters are abstract; the subclass
 * stores each value and schedules the views to be updated, and the getters return the stored
 * value. Static inflate and bind overloads create an instance for that layout or attach one to an
 * inflated view.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

@SuppressWarnings("deprecation")
public abstract class ItemClipperNumberBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCardImage;

  /**
   * A TextView despite the image-style prefix; it receives the shared click listener.
   */
  @NonNull
  public final TextView ivDelete;

  @NonNull
  public final TextView tvSavedCard;

  @NonNull
  public final TextView tvSavedCardHint;

  /**
   * Shared by ivCardImage and ivDelete, so one listener handles both.
   */
  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * Text shown in tvSavedCard once a binding pass runs.
   */
  @Bindable
  protected String mSavedCard;

  protected ItemClipperNumberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCardImage, TextView ivDelete, TextView tvSavedCard, TextView tvSavedCardHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCardImage = ivCardImage;
    this.ivDelete = ivDelete;
    this.tvSavedCard = tvSavedCard;
    this.tvSavedCardHint = tvSavedCardHint;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Implementations store the string and update tvSavedCard on the next pass; null clears the
   * text.
   */
  public abstract void setSavedCard(@Nullable String savedCard);

  @Nullable
  public String getSavedCard() {
    return mSavedCard;
  }

  /**
   * Uses the default component registered through DataBindingUtil.
   */
  @NonNull
  public static ItemClipperNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemClipperNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Attaches to root only when attachToRoot is true.
    return ViewDataBinding.<ItemClipperNumberBinding>inflateInternal(inflater, R.layout.item_clipper_number, root, attachToRoot, component);
  }

  @NonNull
  public static ItemClipperNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemClipperNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false attach flag, so the view stays detached.
    return ViewDataBinding.<ItemClipperNumberBinding>inflateInternal(inflater, R.layout.item_clipper_number, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_clipper_number.
   */
  public static ItemClipperNumberBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemClipperNumberBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemClipperNumberBinding)bind(component, view, R.layout.item_clipper_number);
  }
}
