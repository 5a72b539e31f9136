/*
 * Abstract data binding for the activity_fare_calculator layout that exposes 33 of its views as
 * final, non-null fields. These are 18 TextViews, 7 LinearLayouts, 2 FrameLayouts, one
 * RelativeLayout, one RecyclerView, one Toolbar, one RadioGroup and two RadioButtons. All inflate
 * overloads reach ViewDataBinding.inflateInternal with this layout id, and bind wraps a view that
 * is already inflated. Overloads without a component argument use
 * DataBindingUtil.getDefaultComponent(). A concrete subclass finds the views and passes them to
 * the protected constructor.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;

public abstract class ActivityFareCalculatorBinding extends ViewDataBinding {
    @NonNull
    public final TextView TvTime;
    @NonNull
    public final FrameLayout flCalFare;
    @NonNull
    public final LinearLayout llAdvisory;
    @NonNull
    public final LinearLayout llDate;
    @NonNull
    public final LinearLayout llDateMain;
    /**
     * Typed as FrameLayout, unlike the LinearLayout fields that share its ll prefix.
     */
    @NonNull
    public final FrameLayout llFareScreen;
    @NonNull
    public final LinearLayout llFromStation;
    @NonNull
    public final LinearLayout llStation;
    @NonNull
    public final LinearLayout llToStation;
    @NonNull
    public final LinearLayout llTripType;
    @NonNull
    public final RadioButton rbFullWay;
    @NonNull
    public final RadioButton rbHalfWay;
    @NonNull
    public final RadioGroup rgFareCycle;
    @NonNull
    public final RelativeLayout rlMain;
    @NonNull
    public final RecyclerView rvFare;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvCalculateFare;
    @NonNull
    public final TextView tvColorTitle;
    @NonNull
    public final TextView tvData;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final TextView tvDateHint;
    @NonNull
    public final TextView tvFromHint;
    @NonNull
    public final TextView tvFromStation;
    @NonNull
    public final TextView tvFromStationAddress;
    @NonNull
    public final TextView tvMoreInfo;
    @NonNull
    public final TextView tvMsgError;
    @NonNull
    public final TextView tvShowAll;
    @NonNull
    public final TextView tvTimeHint;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvToHint;
    @NonNull
    public final TextView tvToStation;
    @NonNull
    public final TextView tvToStationAddress;
    @NonNull
    public final TextView tvTripType;

    /**
     * Parameters are in ASCII order of the field names, which is why TvTime, starting with an
     * uppercase letter, comes before flCalFare. A subclass must pass its views in exactly this
     * order: many parameters share the TextView type, so a swap would still compile but wire the
     * wrong view.
     */
    protected ActivityFareCalculatorBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView TvTime,
            FrameLayout flCalFare, LinearLayout llAdvisory, LinearLayout llDate, LinearLayout llDateMain,
            FrameLayout llFareScreen, LinearLayout llFromStation, LinearLayout llStation, LinearLayout llToStation,
            LinearLayout llTripType, RadioButton rbFullWay, RadioButton rbHalfWay, RadioGroup rgFareCycle,
            RelativeLayout rlMain, RecyclerView rvFare, Toolbar toolbar, TextView tvCalculateFare,
            TextView tvColorTitle, TextView tvData, TextView tvDate, TextView tvDateHint, TextView tvFromHint,
            TextView tvFromStation, TextView tvFromStationAddress, TextView tvMoreInfo, TextView tvMsgError,
            TextView tvShowAll, TextView tvTimeHint, TextView tvTitle, TextView tvToHint, TextView tvToStation,
            TextView tvToStationAddress, TextView tvTripType) {
        super(_bindingComponent, _root, _localFieldCount);
        this.TvTime = TvTime;
        this.flCalFare = flCalFare;
        this.llAdvisory = llAdvisory;
        this.llDate = llDate;
        this.llDateMain = llDateMain;
        this.llFareScreen = llFareScreen;
        this.llFromStation = llFromStation;
        this.llStation = llStation;
        this.llToStation = llToStation;
        this.llTripType = llTripType;
        this.rbFullWay = rbFullWay;
        this.rbHalfWay = rbHalfWay;
        this.rgFareCycle = rgFareCycle;
        this.rlMain = rlMain;
        this.rvFare = rvFare;
        this.toolbar = toolbar;
        this.tvCalculateFare = tvCalculateFare;
        this.tvColorTitle = tvColorTitle;
        this.tvData = tvData;
        this.tvDate = tvDate;
        this.tvDateHint = tvDateHint;
        this.tvFromHint = tvFromHint;
        this.tvFromStation = tvFromStation;
        this.tvFromStationAddress = tvFromStationAddress;
        this.tvMoreInfo = tvMoreInfo;
        this.tvMsgError = tvMsgError;
        this.tvShowAll = tvShowAll;
        this.tvTimeHint = tvTimeHint;
        this.tvTitle = tvTitle;
        this.tvToHint = tvToHint;
        this.tvToStation = tvToStation;
        this.tvToStationAddress = tvToStationAddress;
        this.tvTripType = tvTripType;
    }

    @NonNull
    public static ActivityFareCalculatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Convenience overload using the default component; attachToRoot true adds the inflated
        // layout to root, while false only borrows root's layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityFareCalculatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates activity_fare_calculator through the given inflater and returns
        // the binding created for that layout.
        return ViewDataBinding.<ActivityFareCalculatorBinding>inflateInternal(inflater, R.layout.activity_fare_calculator, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityFareCalculatorBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates without a parent, so the result is detached and the caller must add its root
        // view to a hierarchy.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityFareCalculatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null root with attachToRoot false means no layout parameters are taken from any
        // parent.
        return ViewDataBinding.<ActivityFareCalculatorBinding>inflateInternal(inflater, R.layout.activity_fare_calculator, null, false, component);
    }

    public static ActivityFareCalculatorBinding bind(@NonNull View view) {
        // Uses the default component for a view already inflated from this layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFareCalculatorBinding bind(@NonNull View view, @Nullable Object component) {
        // The base class bind resolves the binding for view against activity_fare_calculator, and
        // the result is cast to this type.
        return (ActivityFareCalculatorBinding)bind(component, view, R.layout.activity_fare_calculator);
    }
}
