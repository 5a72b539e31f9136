/*
 * Holds typed references to the views of the fragment_schedule_by_line layout and offers static
 * factories that produce them. The inflate overloads inflate that layout through
 * ViewDataBinding.inflateInternal, and bind wraps a view that has already been inflated. Overloads
 * without a component argument fill in DataBindingUtil.getDefaultComponent(). A concrete subclass
 * locates the views and passes them to the constructor, which stores them in public final fields.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;

public abstract class FragmentScheduleByLineBinding extends ViewDataBinding {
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
  public final RecyclerView rvRoutesLines;

  @NonNull
  public final RecyclerView rvTimings;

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
  public final ViewFlipper viewFlipperSchedule;

  /**
   * _localFieldCount is the number of observable fields the binding tracks. The views are stored
   * exactly as passed, so a caller that swaps two arguments of the same type swaps the fields.
   */
  protected FragmentScheduleByLineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivFroward, ImageView ivLinesMap, LinearLayout llDate, LinearLayout llDateTime,
      LinearLayout llRouteName, LinearLayout llTime, RecyclerView rvRoutesLines,
      RecyclerView rvTimings, TextView tvDate, TextView tvDateHint, TextView tvRouteName,
      TextView tvStationAddress, TextView tvStationHint, TextView tvTime, TextView tvTimeHint,
      ViewFlipper viewFlipperSchedule) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFroward = ivFroward;
    this.ivLinesMap = ivLinesMap;
    this.llDate = llDate;
    this.llDateTime = llDateTime;
    this.llRouteName = llRouteName;
    this.llTime = llTime;
    this.rvRoutesLines = rvRoutesLines;
    this.rvTimings = rvTimings;
    this.tvDate = tvDate;
    this.tvDateHint = tvDateHint;
    this.tvRouteName = tvRouteName;
    this.tvStationAddress = tvStationAddress;
    this.tvStationHint = tvStationHint;
    this.tvTime = tvTime;
    this.tvTimeHint = tvTimeHint;
    this.viewFlipperSchedule = viewFlipperSchedule;
  }

  @NonNull
  public static FragmentScheduleByLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; the inflated view is added to root only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@code FragmentScheduleByLineBinding.inflate(inflater, root, attachToRoot)}
   */
  @NonNull
  @Deprecated
  public static FragmentScheduleByLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_schedule_by_line. root may be null when attachToRoot is false.
    return ViewDataBinding.<FragmentScheduleByLineBinding>inflateInternal(inflater, R.layout.fragment_schedule_by_line, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentScheduleByLineBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is not attached and its layout params are not
    // resolved against any parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@code FragmentScheduleByLineBinding.inflate(inflater)}
   */
  @NonNull
  @Deprecated
  public static FragmentScheduleByLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentScheduleByLineBinding>inflateInternal(inflater, R.layout.fragment_schedule_by_line, null, false, component);
  }

  public static FragmentScheduleByLineBinding bind(@NonNull View view) {
    // Expects a view inflated from fragment_schedule_by_line.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@code FragmentScheduleByLineBinding.bind(view)}
   */
  @Deprecated
  public static FragmentScheduleByLineBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding returned for that layout is of this type.
    return (FragmentScheduleByLineBinding)bind(component, view, R.layout.fragment_schedule_by_line);
  }
}
