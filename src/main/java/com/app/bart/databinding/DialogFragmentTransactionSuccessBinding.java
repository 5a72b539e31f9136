/*
 * Holds typed references to the views of the dialog_fragment_transaction_success layout, plus
 * eight bindable variables that feed it: a payment response, a parking request, several display
 * strings and the dialog fragment. Callers get an instance through inflate, which builds the view
 * tree from that layout, or through bind, which wraps a root that is already inflated. Both paths
 * go through ViewDataBinding and return this abstract type, so every setter must come from a
 * concrete subclass. Each getter reads back its matching protected field as it stands.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.model.parking.RequestNewParking;
import com.app.bart.model.parking.ResponseParkingPayment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment;

/**
 * Extends ViewDataBinding, so rebind scheduling, root tagging and the static inflate and bind
 * helpers used below come from the base class. Being abstract, it cannot be created directly.
 */
public abstract class DialogFragmentTransactionSuccessBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout flPayNow;

  @NonNull
  public final android.widget.FrameLayout flProgress;

  @NonNull
  public final android.widget.ImageView ivExpandDetails;

  @NonNull
  public final android.widget.ImageView ivLogo;

  @NonNull
  public final android.widget.ImageView ivParkingPaymentInfo;

  @NonNull
  public final android.widget.LinearLayout llAmountAddedToPurse;

  @NonNull
  public final android.widget.LinearLayout llCostParking;

  @NonNull
  public final android.widget.LinearLayout llDateParking;

  @NonNull
  public final android.widget.LinearLayout llLicenceNumberSummary;

  @NonNull
  public final android.widget.LinearLayout llOrderId;

  @NonNull
  public final android.widget.LinearLayout llPaymentMethod;

  @NonNull
  public final android.widget.LinearLayout llPrevBalancePurse;

  @NonNull
  public final android.widget.LinearLayout llRemPurseBalance;

  @NonNull
  public final android.widget.LinearLayout llServiceType;

  @NonNull
  public final android.widget.LinearLayout llStall;

  @NonNull
  public final android.widget.LinearLayout llStation;

  @NonNull
  public final android.widget.LinearLayout llTransactionId;

  @NonNull
  public final android.widget.ProgressBar progressbar;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvAmountAddedToPurse;

  @NonNull
  public final android.widget.TextView tvDateParking;

  @NonNull
  public final android.widget.TextView tvDateParkingLabel;

  @NonNull
  public final android.widget.TextView tvEmailReceipt;

  @NonNull
  public final android.widget.TextView tvLicenceLabel;

  @NonNull
  public final android.widget.TextView tvLicenceNumber;

  @NonNull
  public final android.widget.TextView tvMsg;

  @NonNull
  public final android.widget.TextView tvOkay;

  @NonNull
  public final android.widget.TextView tvOrderId;

  @NonNull
  public final android.widget.TextView tvOrderIdLabel;

  @NonNull
  public final android.widget.TextView tvParkingAmount;

  @NonNull
  public final android.widget.TextView tvParkingFeesHint;

  @NonNull
  public final android.widget.TextView tvPaymentMethod;

  @NonNull
  public final android.widget.TextView tvPaymentMethodLabel;

  @NonNull
  public final android.widget.TextView tvPrevAmountAddedToPurse;

  @NonNull
  public final android.widget.TextView tvPrevPurseAmountHint;

  @NonNull
  public final android.widget.TextView tvPurseAmountHint;

  @NonNull
  public final android.widget.TextView tvPurseBalance;

  @NonNull
  public final android.widget.TextView tvRemPurseHint;

  @NonNull
  public final android.widget.TextView tvServiceType;

  @NonNull
  public final android.widget.TextView tvServiceTypeLabel;

  @NonNull
  public final android.widget.TextView tvStall;

  @NonNull
  public final android.widget.TextView tvStallLabel;

  @NonNull
  public final android.widget.TextView tvStationNameLabel;

  @NonNull
  public final android.widget.TextView tvStationStall;

  @NonNull
  public final android.widget.TextView tvTime;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.widget.TextView tvTopHeader;

  @NonNull
  public final android.widget.TextView tvTransactionId;

  @NonNull
  public final android.widget.TextView tvTransactionIdLabel;

  /**
   * These fields are typed only as View, so code using them can rely on plain View methods such as
   * setVisibility but on no widget-specific API.
   */
  @NonNull
  public final android.view.View viewCostParking;

  @NonNull
  public final android.view.View viewLicenceNumber;

  @NonNull
  public final android.view.View viewOrderId;

  @NonNull
  public final android.view.View viewPaymentMethod;

  @NonNull
  public final android.view.View viewPrevAddedAmount;

  @NonNull
  public final android.view.View viewPurseAddedAmount;

  @NonNull
  public final android.view.View viewPurseBalance;

  @NonNull
  public final android.view.View viewServiceType;

  @NonNull
  public final android.view.View viewStall;

  @NonNull
  public final android.view.View viewTransactionId;

  @Bindable
  protected ResponseParkingPayment mData;

  @Bindable
  protected RequestNewParking mStationData;

  @Bindable
  protected String mMsg;

  @Bindable
  protected String mStationName;

  @Bindable
  protected String mPaymentMethod;

  @Bindable
  protected String mProgramType;

  @Bindable
  protected String mTime;

  /**
   * Kept as a bindable variable so the layout's expressions can reach the hosting dialog fragment.
   * It is nullable, so nothing here guarantees that a fragment is present.
   */
  @Bindable
  protected TransactionSuccessDialogFragment mFragment;

  /**
   * Forwards the binding component, root view and local field count to ViewDataBinding, then
   * stores the views. Arguments must arrive in exactly this order: many neighbours share a type,
   * such as the long run of TextViews, so a swapped pair would still compile while wiring the
   * wrong widget to a field.
   */
  protected DialogFragmentTransactionSuccessBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout flPayNow, FrameLayout flProgress, ImageView ivExpandDetails,
      ImageView ivLogo, ImageView ivParkingPaymentInfo, LinearLayout llAmountAddedToPurse,
      LinearLayout llCostParking, LinearLayout llDateParking, LinearLayout llLicenceNumberSummary,
      LinearLayout llOrderId, LinearLayout llPaymentMethod, LinearLayout llPrevBalancePurse,
      LinearLayout llRemPurseBalance, LinearLayout llServiceType, LinearLayout llStall,
      LinearLayout llStation, LinearLayout llTransactionId, ProgressBar progressbar,
      Toolbar toolbar, TextView tvAmountAddedToPurse, TextView tvDateParking,
      TextView tvDateParkingLabel, TextView tvEmailReceipt, TextView tvLicenceLabel,
      TextView tvLicenceNumber, TextView tvMsg, TextView tvOkay, TextView tvOrderId,
      TextView tvOrderIdLabel, TextView tvParkingAmount, TextView tvParkingFeesHint,
      TextView tvPaymentMethod, TextView tvPaymentMethodLabel, TextView tvPrevAmountAddedToPurse,
      TextView tvPrevPurseAmountHint, TextView tvPurseAmountHint, TextView tvPurseBalance,
      TextView tvRemPurseHint, TextView tvServiceType, TextView tvServiceTypeLabel, TextView tvStall,
      TextView tvStallLabel, TextView tvStationNameLabel, TextView tvStationStall, TextView tvTime,
      TextView tvTitle, TextView tvTopHeader, TextView tvTransactionId,
      TextView tvTransactionIdLabel, View viewCostParking, View viewLicenceNumber, View viewOrderId,
      View viewPaymentMethod, View viewPrevAddedAmount, View viewPurseAddedAmount,
      View viewPurseBalance, View viewServiceType, View viewStall, View viewTransactionId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flPayNow = flPayNow;
    this.flProgress = flProgress;
    this.ivExpandDetails = ivExpandDetails;
    this.ivLogo = ivLogo;
    this.ivParkingPaymentInfo = ivParkingPaymentInfo;
    this.llAmountAddedToPurse = llAmountAddedToPurse;
    this.llCostParking = llCostParking;
    this.llDateParking = llDateParking;
    this.llLicenceNumberSummary = llLicenceNumberSummary;
    this.llOrderId = llOrderId;
    this.llPaymentMethod = llPaymentMethod;
    this.llPrevBalancePurse = llPrevBalancePurse;
    this.llRemPurseBalance = llRemPurseBalance;
    this.llServiceType = llServiceType;
    this.llStall = llStall;
    this.llStation = llStation;
    this.llTransactionId = llTransactionId;
    this.progressbar = progressbar;
    this.toolbar = toolbar;
    this.tvAmountAddedToPurse = tvAmountAddedToPurse;
    this.tvDateParking = tvDateParking;
    this.tvDateParkingLabel = tvDateParkingLabel;
    this.tvEmailReceipt = tvEmailReceipt;
    this.tvLicenceLabel = tvLicenceLabel;
    this.tvLicenceNumber = tvLicenceNumber;
    this.tvMsg = tvMsg;
    this.tvOkay = tvOkay;
    this.tvOrderId = tvOrderId;
    this.tvOrderIdLabel = tvOrderIdLabel;
    this.tvParkingAmount = tvParkingAmount;
    this.tvParkingFeesHint = tvParkingFeesHint;
    this.tvPaymentMethod = tvPaymentMethod;
    this.tvPaymentMethodLabel = tvPaymentMethodLabel;
    this.tvPrevAmountAddedToPurse = tvPrevAmountAddedToPurse;
    this.tvPrevPurseAmountHint = tvPrevPurseAmountHint;
    this.tvPurseAmountHint = tvPurseAmountHint;
    this.tvPurseBalance = tvPurseBalance;
    this.tvRemPurseHint = tvRemPurseHint;
    this.tvServiceType = tvServiceType;
    this.tvServiceTypeLabel = tvServiceTypeLabel;
    this.tvStall = tvStall;
    this.tvStallLabel = tvStallLabel;
    this.tvStationNameLabel = tvStationNameLabel;
    this.tvStationStall = tvStationStall;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvTopHeader = tvTopHeader;
    this.tvTransactionId = tvTransactionId;
    this.tvTransactionIdLabel = tvTransactionIdLabel;
    this.viewCostParking = viewCostParking;
    this.viewLicenceNumber = viewLicenceNumber;
    this.viewOrderId = viewOrderId;
    this.viewPaymentMethod = viewPaymentMethod;
    this.viewPrevAddedAmount = viewPrevAddedAmount;
    this.viewPurseAddedAmount = viewPurseAddedAmount;
    this.viewPurseBalance = viewPurseBalance;
    this.viewServiceType = viewServiceType;
    this.viewStall = viewStall;
    this.viewTransactionId = viewTransactionId;
  }

  /**
   * Abstract, so what storing the payment response does to the views depends on the subclass; the
   * same holds for every set method in this class.
   */
  public abstract void setData(@Nullable ResponseParkingPayment data);

  /**
   * Returns the current mData reference directly, or null if nothing has been stored.
   */
  @Nullable
  public ResponseParkingPayment getData() {
    return mData;
  }

  public abstract void setStationData(@Nullable RequestNewParking stationData);

  @Nullable
  public RequestNewParking getStationData() {
    return mStationData;
  }

  public abstract void setMsg(@Nullable String msg);

  @Nullable
  public String getMsg() {
    return mMsg;
  }

  public abstract void setStationName(@Nullable String stationName);

  @Nullable
  public String getStationName() {
    return mStationName;
  }

  public abstract void setPaymentMethod(@Nullable String paymentMethod);

  @Nullable
  public String getPaymentMethod() {
    return mPaymentMethod;
  }

  public abstract void setProgramType(@Nullable String programType);

  @Nullable
  public String getProgramType() {
    return mProgramType;
  }

  public abstract void setTime(@Nullable String time);

  @Nullable
  public String getTime() {
    return mTime;
  }

  public abstract void setFragment(@Nullable TransactionSuccessDialogFragment fragment);

  @Nullable
  public TransactionSuccessDialogFragment getFragment() {
    return mFragment;
  }

  /**
   * Uses the process-wide default DataBindingComponent from DataBindingUtil, which is null unless
   * the app has registered one. With attachToRoot true the inflated view is added to root; with
   * false, root only supplies layout parameters.
   */
  @NonNull
  public static DialogFragmentTransactionSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated for callers, yet the non-deprecated three-argument overload delegates here, so this
   * method carries that path; inflateInternal does the inflation with this layout id and returns
   * the binding for the inflated root.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTransactionSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentTransactionSuccessBinding>inflateInternal(inflater, R.layout.dialog_fragment_transaction_success, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent: the chain ends with a null root and attachToRoot false, so the
   * returned root view is detached and has no parent layout parameters until the caller adds it
   * somewhere.
   */
  @NonNull
  public static DialogFragmentTransactionSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Equivalent to the four-argument form with a null root and no attachment.
   */
  @NonNull
  @Deprecated
  public static DialogFragmentTransactionSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogFragmentTransactionSuccessBinding>inflateInternal(inflater, R.layout.dialog_fragment_transaction_success, null, false, component);
  }

  /**
   * Wraps a view already inflated from dialog_fragment_transaction_success instead of inflating
   * again; the view should be that layout's root, because the base bind resolves the binding by
   * this layout id.
   */
  public static DialogFragmentTransactionSuccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the binding resolved for this layout id is a
   * DialogFragmentTransactionSuccessBinding; any other type would fail here with
   * ClassCastException.
   */
  @Deprecated
  public static DialogFragmentTransactionSuccessBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogFragmentTransactionSuccessBinding)bind(component, view, R.layout.dialog_fragment_transaction_success);
  }
}
