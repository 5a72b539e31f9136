/*
 * Gives typed access to the views of the dialog_fragment_parking_password_confirmation layout and
 * to the variables that layout binds: a RequestNewParking summary, the owning
 * TransactionSummaryDialogFragment, several display strings and a Boolean pay flag. Instances come
 * only from the static inflate and bind factories, which either inflate that layout or attach to a
 * view already inflated from it. Each shorter factory supplies DataBindingUtil's default component
 * and calls the deprecated overload that takes one. Setters are abstract and implemented in a
 * concrete subclass, while the getters only read the protected fields, so they return whatever
 * those setters store.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;
import com.app.bart.model.parking.RequestNewParking;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

/**
 * Abstract with a protected constructor, so code outside the data binding machinery reaches an
 * instance through inflate or bind, never through new.
 */
public abstract class DialogFragmentParkingPasswordConfirmationBinding extends ViewDataBinding {
  /**
   * Every view field below is final and is assigned exactly once in the constructor, so a
   * reference read from the binding stays the same object for the binding's whole life.
   */
  @NonNull
  public final SwitchCompat cbAuthorize;

  /**
   * Typed as the showhidepasswordedittext library's widget rather than a plain EditText, so
   * callers can use its own API without a cast.
   */
  @NonNull
  public final ShowHidePasswordEditText etPassword;

  @NonNull
  public final FrameLayout flPayNow;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivMsgInfo;

  @NonNull
  public final ImageView ivParkingPaymentInfo;

  @NonNull
  public final LinearLayout llAmountAddedToPurse;

  @NonNull
  public final LinearLayout llAuthorize;

  @NonNull
  public final LinearLayout llCarpoolId;

  @NonNull
  public final LinearLayout llCostParking;

  @NonNull
  public final LinearLayout llDateParking;

  @NonNull
  public final LinearLayout llLicenceNumberSummary;

  @NonNull
  public final LinearLayout llMonthlyALert;

  @NonNull
  public final LinearLayout llOrderId;

  @NonNull
  public final LinearLayout llPaymentMethod;

  @NonNull
  public final LinearLayout llRemPurseBalance;

  @NonNull
  public final LinearLayout llServiceType;

  @NonNull
  public final LinearLayout llSinglePaymentMessage;

  @NonNull
  public final LinearLayout llStall;

  @NonNull
  public final LinearLayout llStation;

  @NonNull
  public final LinearLayout llTransactionId;

  @NonNull
  public final LinearLayout llWhyPayingAmount;

  /**
   * This is the androidx.appcompat Toolbar, not android.widget.Toolbar; code that stores or passes
   * this field must use the androidx type.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAmountAddedToPurse;

  @NonNull
  public final TextView tvAuthText;

  @NonNull
  public final TextView tvCarpoolId;

  @NonNull
  public final TextView tvCarpoolLabel;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvDateParking;

  @NonNull
  public final TextView tvDateParkingLabel;

  @NonNull
  public final TextView tvLicenceLabel;

  @NonNull
  public final TextView tvLicenceNumer;

  @NonNull
  public final TextView tvMessageSinglePayment;

  @NonNull
  public final TextView tvMonthlyPaymentAlertMessage;

  @NonNull
  public final TextView tvOrderId;

  @NonNull
  public final TextView tvOrderIdLabel;

  @NonNull
  public final TextView tvParkingAmount;

  @NonNull
  public final TextView tvParkingFeesHint;

  @NonNull
  public final TextView tvPaymentMethod;

  @NonNull
  public final TextView tvPaymentMethodLabel;

  @NonNull
  public final TextView tvPurseAmountHint;

  @NonNull
  public final TextView tvPurseBalance;

  @NonNull
  public final TextView tvRemPurseHint;

  @NonNull
  public final TextView tvServiceType;

  @NonNull
  public final TextView tvServiceTypeLabel;

  @NonNull
  public final TextView tvStall;

  @NonNull
  public final TextView tvStallLabel;

  @NonNull
  public final TextView tvStationNameLabel;

  @NonNull
  public final TextView tvStationStall;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTopHeader;

  @NonNull
  public final TextView tvTransactionId;

  @NonNull
  public final TextView tvTransactionIdLabel;

  @NonNull
  public final TextView tvWhyPayingAmount;

  /**
   * The view* fields are typed as plain View, so only View methods such as setVisibility are
   * available on them without a cast.
   */
  @NonNull
  public final View viewCarpoolId;

  @NonNull
  public final View viewCostParking;

  @NonNull
  public final View viewDate;

  @NonNull
  public final View viewLicenceNumber;

  @NonNull
  public final View viewMonthlyALert;

  @NonNull
  public final View viewOrderId;

  @NonNull
  public final View viewPaymentMethod;

  @NonNull
  public final View viewPurseAddedAmount;

  @NonNull
  public final View viewPurseBalance;

  @NonNull
  public final View viewServiceType;

  @NonNull
  public final View viewSinglePayment;

  @NonNull
  public final View viewStall;

  @NonNull
  public final View viewStation;

  @NonNull
  public final View viewTransactionId;

  @Bindable
  protected RequestNewParking mSummaryData;

  @Bindable
  protected TransactionSummaryDialogFragment mFragment;

  @Bindable
  protected String mFees;

  @Bindable
  protected String mCarpoolId;

  @Bindable
  protected String mStationName;

  @Bindable
  protected String mTime;

  @Bindable
  protected String mPaymentMethod;

  @Bindable
  protected String mProgramType;

  /**
   * Boxed Boolean, so it has three states; unboxing getIsPay() into a boolean while nothing has
   * been set throws a NullPointerException.
   */
  @Bindable
  protected Boolean mIsPay;

  /**
   * Views arrive as positional arguments in the same order as the fields. Swapping two arguments
   * of the same type, such as two TextViews, would still compile but would wire each field to the
   * other's view.
   */
  protected DialogFragmentParkingPasswordConfirmationBinding(Object _bindingComponent,
      View _root, int _localFieldCount, SwitchCompat cbAuthorize,
      ShowHidePasswordEditText etPassword, FrameLayout flPayNow, ImageView ivLogo,
      ImageView ivMsgInfo, ImageView ivParkingPaymentInfo, LinearLayout llAmountAddedToPurse,
      LinearLayout llAuthorize, LinearLayout llCarpoolId, LinearLayout llCostParking,
      LinearLayout llDateParking, LinearLayout llLicenceNumberSummary,
      LinearLayout llMonthlyALert, LinearLayout llOrderId, LinearLayout llPaymentMethod,
      LinearLayout llRemPurseBalance, LinearLayout llServiceType,
      LinearLayout llSinglePaymentMessage, LinearLayout llStall, LinearLayout llStation,
      LinearLayout llTransactionId, LinearLayout llWhyPayingAmount, Toolbar toolbar,
      TextView tvAmountAddedToPurse, TextView tvAuthText, TextView tvCarpoolId,
      TextView tvCarpoolLabel, TextView tvContinue, TextView tvDateParking,
      TextView tvDateParkingLabel, TextView tvLicenceLabel, TextView tvLicenceNumer,
      TextView tvMessageSinglePayment, TextView tvMonthlyPaymentAlertMessage, TextView tvOrderId,
      TextView tvOrderIdLabel, TextView tvParkingAmount, TextView tvParkingFeesHint,
      TextView tvPaymentMethod, TextView tvPaymentMethodLabel, TextView tvPurseAmountHint,
      TextView tvPurseBalance, TextView tvRemPurseHint, TextView tvServiceType,
      TextView tvServiceTypeLabel, TextView tvStall, TextView tvStallLabel,
      TextView tvStationNameLabel, TextView tvStationStall, TextView tvTitle, TextView tvTopHeader,
      TextView tvTransactionId, TextView tvTransactionIdLabel, TextView tvWhyPayingAmount,
      View viewCarpoolId, View viewCostParking, View viewDate, View viewLicenceNumber,
      View viewMonthlyALert, View viewOrderId, View viewPaymentMethod,
      View viewPurseAddedAmount, View viewPurseBalance, View viewServiceType,
      View viewSinglePayment, View viewStall, View viewStation, View viewTransactionId) {
    // The superclass receives the binding component, root view and local field count before any
    // view field is set, so no view field is readable during that call.
    super(_bindingComponent, _root, _localFieldCount);
    this.cbAuthorize = cbAuthorize;
    this.etPassword = etPassword;
    this.flPayNow = flPayNow;
    this.ivLogo = ivLogo;
    this.ivMsgInfo = ivMsgInfo;
    this.ivParkingPaymentInfo = ivParkingPaymentInfo;
    this.llAmountAddedToPurse = llAmountAddedToPurse;
    this.llAuthorize = llAuthorize;
    this.llCarpoolId = llCarpoolId;
    this.llCostParking = llCostParking;
    this.llDateParking = llDateParking;
    this.llLicenceNumberSummary = llLicenceNumberSummary;
    this.llMonthlyALert = llMonthlyALert;
    this.llOrderId = llOrderId;
    this.llPaymentMethod = llPaymentMethod;
    this.llRemPurseBalance = llRemPurseBalance;
    this.llServiceType = llServiceType;
    this.llSinglePaymentMessage = llSinglePaymentMessage;
    this.llStall = llStall;
    this.llStation = llStation;
    this.llTransactionId = llTransactionId;
    this.llWhyPayingAmount = llWhyPayingAmount;
    this.toolbar = toolbar;
    this.tvAmountAddedToPurse = tvAmountAddedToPurse;
    this.tvAuthText = tvAuthText;
    this.tvCarpoolId = tvCarpoolId;
    this.tvCarpoolLabel = tvCarpoolLabel;
    this.tvContinue = tvContinue;
    this.tvDateParking = tvDateParking;
    this.tvDateParkingLabel = tvDateParkingLabel;
    this.tvLicenceLabel = tvLicenceLabel;
    this.tvLicenceNumer = tvLicenceNumer;
    this.tvMessageSinglePayment = tvMessageSinglePayment;
    this.tvMonthlyPaymentAlertMessage = tvMonthlyPaymentAlertMessage;
    this.tvOrderId = tvOrderId;
    this.tvOrderIdLabel = tvOrderIdLabel;
    this.tvParkingAmount = tvParkingAmount;
    this.tvParkingFeesHint = tvParkingFeesHint;
    this.tvPaymentMethod = tvPaymentMethod;
    this.tvPaymentMethodLabel = tvPaymentMethodLabel;
    this.tvPurseAmountHint = tvPurseAmountHint;
    this.tvPurseBalance = tvPurseBalance;
    this.tvRemPurseHint = tvRemPurseHint;
    this.tvServiceType = tvServiceType;
    this.tvServiceTypeLabel = tvServiceTypeLabel;
    this.tvStall = tvStall;
    this.tvStallLabel = tvStallLabel;
    this.tvStationNameLabel = tvStationNameLabel;
    this.tvStationStall = tvStationStall;
    this.tvTitle = tvTitle;
    this.tvTopHeader = tvTopHeader;
    this.tvTransactionId = tvTransactionId;
    this.tvTransactionIdLabel = tvTransactionIdLabel;
    this.tvWhyPayingAmount = tvWhyPayingAmount;
    this.viewCarpoolId = viewCarpoolId;
    this.viewCostParking = viewCostParking;
    this.viewDate = viewDate;
    this.viewLicenceNumber = viewLicenceNumber;
    this.viewMonthlyALert = viewMonthlyALert;
    this.viewOrderId = viewOrderId;
    this.viewPaymentMethod = viewPaymentMethod;
    this.viewPurseAddedAmount = viewPurseAddedAmount;
    this.viewPurseBalance = viewPurseBalance;
    this.viewServiceType = viewServiceType;
    this.viewSinglePayment = viewSinglePayment;
    this.viewStall = viewStall;
    this.viewStation = viewStation;
    this.viewTransactionId = viewTransactionId;
  }

  /**
   * Null is accepted for every setter. Any refresh of the views after a set depends on the
   * concrete subclass.
   */
  public abstract void setSummaryData(@Nullable RequestNewParking summaryData);

  /**
   * Passing the fragment lets expressions in the layout reach it, for example to call its methods
   * from view events.
   */
  public abstract void setFragment(@Nullable TransactionSummaryDialogFragment fragment);

  public abstract void setFees(@Nullable String fees);

  public abstract void setCarpoolId(@Nullable String carpoolId);

  public abstract void setStationName(@Nullable String stationName);

  public abstract void setTime(@Nullable String time);

  public abstract void setPaymentMethod(@Nullable String paymentMethod);

  public abstract void setProgramType(@Nullable String programType);

  /**
   * Takes the boxed type, so null is a legal argument distinct from false.
   */
  public abstract void setIsPay(@Nullable Boolean isPay);

  /**
   * The getters have no side effects and never trigger binding; each returns the field exactly as
   * last stored.
   */
  @Nullable
  public RequestNewParking getSummaryData() {
    return mSummaryData;
  }

  @Nullable
  public TransactionSummaryDialogFragment getFragment() {
    return mFragment;
  }

  @Nullable
  public String getFees() {
    return mFees;
  }

  @Nullable
  public String getCarpoolId() {
    return mCarpoolId;
  }

  @Nullable
  public String getStationName() {
    return mStationName;
  }

  @Nullable
  public String getTime() {
    return mTime;
  }

  @Nullable
  public String getPaymentMethod() {
    return mPaymentMethod;
  }

  @Nullable
  public String getProgramType() {
    return mProgramType;
  }

  @Nullable
  public Boolean getIsPay() {
    return mIsPay;
  }

  /**
   * Preferred overload for inflating under a parent: root supplies the layout parameters, and with
   * attachToRoot true the inflated view is also added to root.
   */
  @NonNull
  public static DialogFragmentParkingPasswordConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentParkingPasswordConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflation and binding are delegated to ViewDataBinding.inflateInternal with this layout's
    // resource id, so the returned object is built for that layout alone.
    return ViewDataBinding.<DialogFragmentParkingPasswordConfirmationBinding>inflateInternal(inflater, R.layout.dialog_fragment_parking_password_confirmation, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the layout's root element gets no parent-derived layout
   * parameters; the caller adds the view to a container later.
   */
  @NonNull
  public static DialogFragmentParkingPasswordConfirmationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentParkingPasswordConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes null and false for the parent, so this overload never attaches the view anywhere.
    return ViewDataBinding.<DialogFragmentParkingPasswordConfirmationBinding>inflateInternal(inflater, R.layout.dialog_fragment_parking_password_confirmation, null, false, component);
  }

  /**
   * Binds a view that was already inflated from this layout, for example one returned by a
   * dialog's content inflation, using the default component.
   */
  public static DialogFragmentParkingPasswordConfirmationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentParkingPasswordConfirmationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the cast is needed to hand back this class.
    return (DialogFragmentParkingPasswordConfirmationBinding)bind(component, view, R.layout.dialog_fragment_parking_password_confirmation);
  }
}
