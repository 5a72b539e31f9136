/*
 * Declares the station info binding's seven public view fields and the static entry points that
 * produce one. Each inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_station_info, and each bind overload ends in the parent's bind for that same
 * layout id. Callers get back a subclass instance whose final fields the constructor has already
 * filled. Overloads without a component argument pass DataBindingUtil.getDefaultComponent()
 * instead.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.app.bart.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for the station info screen; it has no variables, so the activity fills the views itself.
 */
public abstract class ActivityStationInfoBinding extends ViewDataBinding {
  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final ImageView ivStationImage;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDropDown;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Receives the seven views already found in the tree and stores them in final fields;
   * _localFieldCount goes to the parent unchanged.
   */
  protected ActivityStationInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, CollapsingToolbarLayout collapsingToolbar, ImageView ivStar, ImageView ivStationImage, TabLayout tabLayout, Toolbar toolbar, TextView tvDropDown, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collapsingToolbar = collapsingToolbar;
    this.ivStar = ivStar;
    this.ivStationImage = ivStationImage;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.tvDropDown = tvDropDown;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityStationInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Same as the four-argument form, using the app-wide default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStationInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root serves only as the layout parent; with attachToRoot false the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityStationInfoBinding>inflateInternal(inflater, R.layout.activity_station_info, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityStationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStationInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attach, so the returned binding's root view stands alone until the caller
    // places it.
    return ViewDataBinding.<ActivityStationInfoBinding>inflateInternal(inflater, R.layout.activity_station_info, null, false, component);
  }

  public static ActivityStationInfoBinding bind(@NonNull View view) {
    // Delegates with the default component; view must come from activity_station_info for the cast
    // in the next overload to hold.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityStationInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The parent's bind is given the layout id so it can pick the matching binding for this view;
    // the result is cast to this type.
    return (ActivityStationInfoBinding)bind(component, view, R.layout.activity_station_info);
  }
}
