/*
 * Exposes typed references to the views of the fragment_schedule_by_station layout and offers
 * static ways to obtain them. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * that layout id, and bind attaches to a view that is already inflated; the data binding runtime
 * decides which concrete subclass is returned, such as FragmentScheduleByStationBindingImpl. That
 * subclass's constructor fills each public field exactly once, so callers reach views through
 * these fields instead of findViewById. No bindable variables are declared, so the binding carries
 * views only.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.customViews.NonSwipeableViewPager;
import com.google.android.material.tabs.TabLayout;

@SuppressWarnings("deprecation")
public abstract class FragmentScheduleByStationBinding extends ViewDataBinding {
  /**
   * Final and non-null because the subclass constructor supplies each view from the inflated tree
   * and nothing reassigns it afterwards.
   */
  @NonNull
  public final ImageView ivFroward;

  @NonNull
  public final ImageView ivLinesMap;

  @NonNull
  public final LinearLayout llDate;

  @NonNull
  public final LinearLayout llDateTime;

  @NonNull
  public final LinearLayout llRouteName;

  @NonNull
  public final LinearLayout llTime;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateHint;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvStationAddress;

  @NonNull
  public final TextView tvStationHint;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeHint;

  @NonNull
  public final NonSwipeableViewPager viewPagerStations;

  /**
   * The Impl subclass calls this with views cast out of its bindings array, so the parameter order
   * here must match the order of its casts; _localFieldCount is handed to the base class as the
   * number of observable fields it tracks.
   */
  protected FragmentScheduleByStationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivFroward, ImageView ivLinesMap, LinearLayout llDate,
      LinearLayout llDateTime, LinearLayout llRouteName, LinearLayout llTime, TabLayout tabs,
      TextView tvDate, TextView tvDateHint, TextView tvRouteName, TextView tvStationAddress,
      TextView tvStationHint, TextView tvTime, TextView tvTimeHint,
      NonSwipeableViewPager viewPagerStations) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFroward = ivFroward;
    this.ivLinesMap = ivLinesMap;
    this.llDate = llDate;
    this.llDateTime = llDateTime;
    this.llRouteName = llRouteName;
    this.llTime = llTime;
    this.tabs = tabs;
    this.tvDate = tvDate;
    this.tvDateHint = tvDateHint;
    this.tvRouteName = tvRouteName;
    this.tvStationAddress = tvStationAddress;
    this.tvStationHint = tvStationHint;
    this.tvTime = tvTime;
    this.tvTimeHint = tvTimeHint;
    this.viewPagerStations = viewPagerStations;
  }

  /**
   * Falls back to the default component registered through DataBindingUtil, which may be null when
   * none was set.
   */
  @NonNull
  public static FragmentScheduleByStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates under root and adds the view to root only when attachToRoot is true; component is
   * passed to the binding for use by custom adapters.
   */
  @NonNull
  @Deprecated
  public static FragmentScheduleByStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentScheduleByStationBinding>inflateInternal(inflater, R.layout.fragment_schedule_by_station, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root element's layout parameters are not resolved against
   * any container.
   */
  @NonNull
  public static FragmentScheduleByStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentScheduleByStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false attach flag match the single-argument overload above.
    return ViewDataBinding.<FragmentScheduleByStationBinding>inflateInternal(inflater, R.layout.fragment_schedule_by_station, null, false, component);
  }

  /**
   * For a view inflated from this layout elsewhere; the cast in the overload below expects the
   * binding that the runtime produces for this layout id.
   */
  public static FragmentScheduleByStationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentScheduleByStationBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentScheduleByStationBinding)bind(component, view, R.layout.fragment_schedule_by_station);
  }
}
