/*
 * Holds the six text views of the dialog_receipt_details layout and three bindable values for it:
 * a history entry, the receipt dialog fragment and a time string. inflate builds the views from
 * that layout and bind wraps an already inflated root, both through ViewDataBinding. The setters
 * are abstract, and each getter returns its matching protected field, which is null until a value
 * is stored.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.model.parking.HistoryDataItem;
import com.app.bart.ui.parking.transactionHistory.ReceiptDetailsDialogFragment;

public abstract class DialogReceiptDetailsBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvDateParking;

  @NonNull
  public final android.widget.TextView tvIdTransaction;

  @NonNull
  public final android.widget.TextView tvOkay;

  @NonNull
  public final android.widget.TextView tvParkingAmount;

  @NonNull
  public final android.widget.TextView tvPaymentMethod;

  @NonNull
  public final android.widget.TextView tvStationStall;

  @Bindable
  protected HistoryDataItem mSummaryData;

  @Bindable
  protected ReceiptDetailsDialogFragment mFragment;

  @Bindable
  protected String mTime;

  /**
   * The six TextViews must be passed in this exact order: they all share one type, so a swap would
   * compile yet bind the wrong view to a field.
   */
  protected DialogReceiptDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvDateParking, TextView tvIdTransaction, TextView tvOkay,
      TextView tvParkingAmount, TextView tvPaymentMethod, TextView tvStationStall) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDateParking = tvDateParking;
    this.tvIdTransaction = tvIdTransaction;
    this.tvOkay = tvOkay;
    this.tvParkingAmount = tvParkingAmount;
    this.tvPaymentMethod = tvPaymentMethod;
    this.tvStationStall = tvStationStall;
  }

  /**
   * Abstract, so how the history entry reaches the views depends on the implementing subclass;
   * null is accepted.
   */
  public abstract void setSummaryData(@Nullable HistoryDataItem summaryData);

  @Nullable
  public HistoryDataItem getSummaryData() {
    return mSummaryData;
  }

  public abstract void setFragment(@Nullable ReceiptDetailsDialogFragment fragment);

  @Nullable
  public ReceiptDetailsDialogFragment getFragment() {
    return mFragment;
  }

  public abstract void setTime(@Nullable String time);

  @Nullable
  public String getTime() {
    return mTime;
  }

  @NonNull
  public static DialogReceiptDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent. With attachToRoot false, root only supplies layout
    // parameters for the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogReceiptDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogReceiptDetailsBinding>inflateInternal(inflater, R.layout.dialog_receipt_details, root, attachToRoot, component);
  }

  @NonNull
  public static DialogReceiptDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogReceiptDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and no attachment, so the returned root view is detached.
    return ViewDataBinding.<DialogReceiptDetailsBinding>inflateInternal(inflater, R.layout.dialog_receipt_details, null, false, component);
  }

  public static DialogReceiptDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the view was inflated from dialog_receipt_details; a binding for any other
   * layout would fail here with ClassCastException.
   */
  @Deprecated
  public static DialogReceiptDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogReceiptDetailsBinding)bind(component, view, R.layout.dialog_receipt_details);
  }
}
