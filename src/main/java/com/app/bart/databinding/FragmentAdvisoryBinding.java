package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

/**
 * Base binding for fragment_advisory. It holds two TextViews and has no variables, so callers fill
 * the views directly.
 */
public abstract class FragmentAdvisoryBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvAdvisory;

  @NonNull
  public final TextView tvElevator;

  protected FragmentAdvisoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvAdvisory, TextView tvElevator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvAdvisory = tvAdvisory;
    this.tvElevator = tvElevator;
  }

  /**
   * Inflates with the process-wide default DataBindingComponent. When attachToRoot is true, the
   * view is added to root.
   */
  @NonNull
  public static FragmentAdvisoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to inflate bindings. You shouldn't use it directly.
   *
   * @Deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static FragmentAdvisoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which Impl is built. A layout with a different id or without a binding
    // root fails here.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_advisory, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAdvisoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params from a container are not applied until the
    // caller adds the view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to inflate bindings. You shouldn't use it directly.
   *
   * @Deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static FragmentAdvisoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAdvisoryBinding>inflateInternal(inflater, R.layout.fragment_advisory, null, false, component);
  }

  /**
   * Wraps an already inflated view. The view must come from fragment_advisory.
   */
  public static FragmentAdvisoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to inflate bindings. You shouldn't use it directly.
   *
   * @Deprecated Use {@link #bind(View)}
   */
  @Deprecated
  public static FragmentAdvisoryBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAdvisoryBinding)bind(component, view, R.layout.fragment_advisory);
  }
}
