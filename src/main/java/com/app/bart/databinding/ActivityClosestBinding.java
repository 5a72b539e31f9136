/*
 * Abstract data binding for the activity_closest layout that exposes five of its views as final
 * fields. Each inflate overload ends in ViewDataBinding.inflateInternal with that layout id, and
 * bind attaches to a view that is already inflated. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). A concrete subclass gathers the views and hands them to
 * the protected constructor.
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

import com.app.bart.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public abstract class ActivityClosestBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final ImageView ivStationImage;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvDropDown;

    /**
     * Parameters follow the field names in sorted order (appbar, collapsingToolbar,
     * ivStationImage, toolbar, tvDropDown), so callers must pass the views in that order; each
     * field is set only here.
     */
    protected ActivityClosestBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appbar,
            CollapsingToolbarLayout collapsingToolbar, ImageView ivStationImage, Toolbar toolbar, TextView tvDropDown) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.collapsingToolbar = collapsingToolbar;
        this.ivStationImage = ivStationImage;
        this.toolbar = toolbar;
        this.tvDropDown = tvDropDown;
    }

    @NonNull
    public static ActivityClosestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityClosestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the inflated layout is added to root; when false, a non-null
        // root only supplies layout parameters, and root may be null.
        return ViewDataBinding.<ActivityClosestBinding>inflateInternal(inflater, R.layout.activity_closest, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityClosestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityClosestBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the root view to a
        // hierarchy itself.
        return ViewDataBinding.<ActivityClosestBinding>inflateInternal(inflater, R.layout.activity_closest, null, false, component);
    }

    public static ActivityClosestBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityClosestBinding bind(@NonNull View view, @Nullable Object component) {
        // Finds or creates the binding for a view already inflated from activity_closest and casts
        // it to this type.
        return (ActivityClosestBinding)bind(component, view, R.layout.activity_closest);
    }
}
