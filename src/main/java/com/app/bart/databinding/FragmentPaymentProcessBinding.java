/*
 * Declares typed, public references to the views of the fragment_payment_process layout, plus four
 * bindable variables, and offers static factories that inflate or bind that layout. The class is
 * abstract: a subclass supplies the view instances through the constructor and implements the four
 * setters, while this class provides getters that read the protected fields those setters write.
 * The overloads without a component argument pass DataBindingUtil's default component to the
 * deprecated overloads, which call inflateInternal with this layout's id. bind follows the same
 * path for a view that already exists instead of inflating a new one.
 */
package com.app.bart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel;

public abstract class FragmentPaymentProcessBinding extends ViewDataBinding {
  @NonNull
  public final Button btnPayNow;

  @NonNull
  public final Button btnSetupTnG;

  /**
   * Typed as AutoCompleteTextView, so callers can attach a suggestion adapter to it; the stall
   * field below is a plain AppCompatEditText instead.
   */
  @NonNull
  public final AutoCompleteTextView etCarpoolNumber;

  @NonNull
  public final AppCompatEditText etStallNumber;

  @NonNull
  public final FrameLayout flAccountCreated;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivMakePayment;

  @NonNull
  public final ImageView ivMakeSinglePayment;

  @NonNull
  public final ImageView ivSinglePaymentInfo;

  @NonNull
  public final ImageView ivWalletPaymentInfo;

  @NonNull
  public final TextView labelLicence;

  @NonNull
  public final LinearLayout llAddClipperCard;

  @NonNull
  public final LinearLayout llAdvisoryWarning;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llCarpoolId;

  @NonNull
  public final LinearLayout llDaily;

  /**
   * Declared as RelativeLayout although most fields with this prefix are LinearLayout, so code
   * that reads or casts its layout params must use the RelativeLayout kind.
   */
  @NonNull
  public final RelativeLayout llInfoMonthlyPermit;

  @NonNull
  public final LinearLayout llLicenceNumber;

  /**
   * LinearLayoutCompat rather than LinearLayout, so by type it is not interchangeable with the
   * other fields that share its prefix.
   */
  @NonNull
  public final LinearLayoutCompat llMonthlyDays;

  @NonNull
  public final RelativeLayout llMonthlyPrice;

  @NonNull
  public final LinearLayout llPaymentMethod;

  @NonNull
  public final LinearLayout llPursePayment;

  @NonNull
  public final RelativeLayout llSelectDays;

  @NonNull
  public final LinearLayout llSinglePayment;

  @NonNull
  public final LinearLayout llSinglePaymentWithInfo;

  @NonNull
  public final LinearLayout llStall;

  @NonNull
  public final LinearLayout llStallNumber;

  @NonNull
  public final LinearLayout llStation;

  @NonNull
  public final LinearLayout llTapAndGo;

  @NonNull
  public final LinearLayout llWalletPaymentWithInfo;

  @NonNull
  public final RelativeLayout rlMakePursePayment;

  @NonNull
  public final RelativeLayout rlMakeSinglePayment;

  @NonNull
  public final RelativeLayout rlPurseView;

  @NonNull
  public final RelativeLayout rlSinglePaymentView;

  @NonNull
  public final RelativeLayout rlSinglePaymentView2;

  @NonNull
  public final RelativeLayout rlWarningMain;

  /**
   * This class holds only the reference and sets no adapter for it.
   */
  @NonNull
  public final RecyclerView rvSelectDays;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAddEditClipperNumber;

  @NonNull
  public final TextView tvAddEditLicenceNumber;

  @NonNull
  public final TextView tvBalanceLabel;

  @NonNull
  public final TextView tvClipperNumber;

  @NonNull
  public final TextView tvColorWarningTitle;

  @NonNull
  public final TextView tvDataWarning;

  @NonNull
  public final TextView tvDataWarningType;

  @NonNull
  public final TextView tvDateWarning;

  @NonNull
  public final TextView tvDatesMonthlyPermit;

  @NonNull
  public final TextView tvDescInfo;

  @NonNull
  public final TextView tvInfoStations;

  @NonNull
  public final TextView tvLicenceNumber;

  @NonNull
  public final TextView tvMakePaymentPurse;

  @NonNull
  public final TextView tvMakeSinglePayment;

  @NonNull
  public final TextView tvPayPurseBalanceLabel;

  @NonNull
  public final TextView tvPaySinglePaymentLabel;

  @NonNull
  public final TextView tvPaymentAmount;

  @NonNull
  public final TextView tvPaymentMethodHint;

  @NonNull
  public final TextView tvPaymentMethodName;

  @NonNull
  public final TextView tvPaymentMethodUsed;

  @NonNull
  public final TextView tvPaymentMethodUsed2;

  @NonNull
  public final TextView tvProfileCreated;

  @NonNull
  public final TextView tvPurseBalance;

  @NonNull
  public final TextView tvPurseBalanceLabel;

  @NonNull
  public final TextView tvPurseBalanceSubHeading;

  @NonNull
  public final TextView tvPurseBalanceToPay;

  @NonNull
  public final TextView tvReadMoreInfo;

  @NonNull
  public final TextView tvSelectDaysHint;

  @NonNull
  public final TextView tvSelectDaysPrice;

  @NonNull
  public final TextView tvSelectDaysPrice2;

  @NonNull
  public final TextView tvSelectDaysPriceHint;

  @NonNull
  public final TextView tvSelectDaysPriceHint2;

  @NonNull
  public final TextView tvSelectEditDays;

  @NonNull
  public final TextView tvSelectMonthlyPermitDaysHint;

  @NonNull
  public final TextView tvShowAllWarning;

  @NonNull
  public final TextView tvSinglePaymentLabel;

  @NonNull
  public final TextView tvSinglePaymentLabel2;

  @NonNull
  public final TextView tvStationHint;

  @NonNull
  public final TextView tvStationName;

  @NonNull
  public final TextView tvStatusLimits;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleInfo;

  /**
   * Typed only as View, so anything beyond base View methods needs a cast.
   */
  @NonNull
  public final View viewDividerDates;

  @NonNull
  public final View viewSep;

  @Bindable
  protected StationResponse mStationData;

  /**
   * Boxed Boolean, so it has three states: null before any set, true, or false. Unboxing
   * getIsVisiblePayment() straight into a boolean throws NullPointerException while it is still
   * null.
   */
  @Bindable
  protected Boolean mIsVisiblePayment;

  /**
   * The fragment and view model references stay held by this binding until replaced, so they
   * remain reachable for as long as the binding object is.
   */
  @Bindable
  protected PaymentProcessFragment mFragment;

  @Bindable
  protected PaymentProcessViewModel mViewModel;

  /**
   * Parameters are positional and must match the order in which the subclass passes views. Many
   * neighbours share a type, so swapping two TextView arguments still compiles but wires the wrong
   * view to a field. _localFieldCount goes straight to the superclass, which uses it to size its
   * tracking of observable fields.
   */
  protected FragmentPaymentProcessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnPayNow, Button btnSetupTnG, AutoCompleteTextView etCarpoolNumber,
      AppCompatEditText etStallNumber, FrameLayout flAccountCreated, ImageView imageView2,
      ImageView ivLogo, ImageView ivMakePayment, ImageView ivMakeSinglePayment,
      ImageView ivSinglePaymentInfo, ImageView ivWalletPaymentInfo, TextView labelLicence,
      LinearLayout llAddClipperCard, LinearLayout llAdvisoryWarning, LinearLayout llBottom,
      LinearLayout llCarpoolId, LinearLayout llDaily, RelativeLayout llInfoMonthlyPermit,
      LinearLayout llLicenceNumber, LinearLayoutCompat llMonthlyDays,
      RelativeLayout llMonthlyPrice, LinearLayout llPaymentMethod, LinearLayout llPursePayment,
      RelativeLayout llSelectDays, LinearLayout llSinglePayment,
      LinearLayout llSinglePaymentWithInfo, LinearLayout llStall, LinearLayout llStallNumber,
      LinearLayout llStation, LinearLayout llTapAndGo, LinearLayout llWalletPaymentWithInfo,
      RelativeLayout rlMakePursePayment, RelativeLayout rlMakeSinglePayment,
      RelativeLayout rlPurseView, RelativeLayout rlSinglePaymentView,
      RelativeLayout rlSinglePaymentView2, RelativeLayout rlWarningMain, RecyclerView rvSelectDays,
      TextView textView, TextView textView2, Toolbar toolbar, TextView tvAddEditClipperNumber,
      TextView tvAddEditLicenceNumber, TextView tvBalanceLabel, TextView tvClipperNumber,
      TextView tvColorWarningTitle, TextView tvDataWarning, TextView tvDataWarningType,
      TextView tvDateWarning, TextView tvDatesMonthlyPermit, TextView tvDescInfo,
      TextView tvInfoStations, TextView tvLicenceNumber, TextView tvMakePaymentPurse,
      TextView tvMakeSinglePayment, TextView tvPayPurseBalanceLabel, TextView tvPaySinglePaymentLabel,
      TextView tvPaymentAmount, TextView tvPaymentMethodHint, TextView tvPaymentMethodName,
      TextView tvPaymentMethodUsed, TextView tvPaymentMethodUsed2, TextView tvProfileCreated,
      TextView tvPurseBalance, TextView tvPurseBalanceLabel, TextView tvPurseBalanceSubHeading,
      TextView tvPurseBalanceToPay, TextView tvReadMoreInfo, TextView tvSelectDaysHint,
      TextView tvSelectDaysPrice, TextView tvSelectDaysPrice2, TextView tvSelectDaysPriceHint,
      TextView tvSelectDaysPriceHint2, TextView tvSelectEditDays,
      TextView tvSelectMonthlyPermitDaysHint, TextView tvShowAllWarning,
      TextView tvSinglePaymentLabel, TextView tvSinglePaymentLabel2, TextView tvStationHint,
      TextView tvStationName, TextView tvStatusLimits, TextView tvTitle, TextView tvTitleInfo,
      View viewDividerDates, View viewSep) {
    // Java requires the super call first, so the view fields are assigned only after it returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPayNow = btnPayNow;
    this.btnSetupTnG = btnSetupTnG;
    this.etCarpoolNumber = etCarpoolNumber;
    this.etStallNumber = etStallNumber;
    this.flAccountCreated = flAccountCreated;
    this.imageView2 = imageView2;
    this.ivLogo = ivLogo;
    this.ivMakePayment = ivMakePayment;
    this.ivMakeSinglePayment = ivMakeSinglePayment;
    this.ivSinglePaymentInfo = ivSinglePaymentInfo;
    this.ivWalletPaymentInfo = ivWalletPaymentInfo;
    this.labelLicence = labelLicence;
    this.llAddClipperCard = llAddClipperCard;
    this.llAdvisoryWarning = llAdvisoryWarning;
    this.llBottom = llBottom;
    this.llCarpoolId = llCarpoolId;
    this.llDaily = llDaily;
    this.llInfoMonthlyPermit = llInfoMonthlyPermit;
    this.llLicenceNumber = llLicenceNumber;
    this.llMonthlyDays = llMonthlyDays;
    this.llMonthlyPrice = llMonthlyPrice;
    this.llPaymentMethod = llPaymentMethod;
    this.llPursePayment = llPursePayment;
    this.llSelectDays = llSelectDays;
    this.llSinglePayment = llSinglePayment;
    this.llSinglePaymentWithInfo = llSinglePaymentWithInfo;
    this.llStall = llStall;
    this.llStallNumber = llStallNumber;
    this.llStation = llStation;
    this.llTapAndGo = llTapAndGo;
    this.llWalletPaymentWithInfo = llWalletPaymentWithInfo;
    this.rlMakePursePayment = rlMakePursePayment;
    this.rlMakeSinglePayment = rlMakeSinglePayment;
    this.rlPurseView = rlPurseView;
    this.rlSinglePaymentView = rlSinglePaymentView;
    this.rlSinglePaymentView2 = rlSinglePaymentView2;
    this.rlWarningMain = rlWarningMain;
    this.rvSelectDays = rvSelectDays;
    this.textView = textView;
    this.textView2 = textView2;
    this.toolbar = toolbar;
    this.tvAddEditClipperNumber = tvAddEditClipperNumber;
    this.tvAddEditLicenceNumber = tvAddEditLicenceNumber;
    this.tvBalanceLabel = tvBalanceLabel;
    this.tvClipperNumber = tvClipperNumber;
    this.tvColorWarningTitle = tvColorWarningTitle;
    this.tvDataWarning = tvDataWarning;
    this.tvDataWarningType = tvDataWarningType;
    this.tvDateWarning = tvDateWarning;
    this.tvDatesMonthlyPermit = tvDatesMonthlyPermit;
    this.tvDescInfo = tvDescInfo;
    this.tvInfoStations = tvInfoStations;
    this.tvLicenceNumber = tvLicenceNumber;
    this.tvMakePaymentPurse = tvMakePaymentPurse;
    this.tvMakeSinglePayment = tvMakeSinglePayment;
    this.tvPayPurseBalanceLabel = tvPayPurseBalanceLabel;
    this.tvPaySinglePaymentLabel = tvPaySinglePaymentLabel;
    this.tvPaymentAmount = tvPaymentAmount;
    this.tvPaymentMethodHint = tvPaymentMethodHint;
    this.tvPaymentMethodName = tvPaymentMethodName;
    this.tvPaymentMethodUsed = tvPaymentMethodUsed;
    this.tvPaymentMethodUsed2 = tvPaymentMethodUsed2;
    this.tvProfileCreated = tvProfileCreated;
    this.tvPurseBalance = tvPurseBalance;
    this.tvPurseBalanceLabel = tvPurseBalanceLabel;
    this.tvPurseBalanceSubHeading = tvPurseBalanceSubHeading;
    this.tvPurseBalanceToPay = tvPurseBalanceToPay;
    this.tvReadMoreInfo = tvReadMoreInfo;
    this.tvSelectDaysHint = tvSelectDaysHint;
    this.tvSelectDaysPrice = tvSelectDaysPrice;
    this.tvSelectDaysPrice2 = tvSelectDaysPrice2;
    this.tvSelectDaysPriceHint = tvSelectDaysPriceHint;
    this.tvSelectDaysPriceHint2 = tvSelectDaysPriceHint2;
    this.tvSelectEditDays = tvSelectEditDays;
    this.tvSelectMonthlyPermitDaysHint = tvSelectMonthlyPermitDaysHint;
    this.tvShowAllWarning = tvShowAllWarning;
    this.tvSinglePaymentLabel = tvSinglePaymentLabel;
    this.tvSinglePaymentLabel2 = tvSinglePaymentLabel2;
    this.tvStationHint = tvStationHint;
    this.tvStationName = tvStationName;
    this.tvStatusLimits = tvStatusLimits;
    this.tvTitle = tvTitle;
    this.tvTitleInfo = tvTitleInfo;
    this.viewDividerDates = viewDividerDates;
    // After this line every public field is set; the constructor reads no view state and registers
    // nothing itself.
    this.viewSep = viewSep;
  }

  /**
   * Implemented by the subclass; this class only reads mStationData back through the getter below.
   */
  public abstract void setStationData(@Nullable StationResponse stationData);

  @Nullable
  public StationResponse getStationData() {
    // Plain field read: returns null before any set, and calling it never triggers a rebind.
    return mStationData;
  }

  public abstract void setIsVisiblePayment(@Nullable Boolean isVisiblePayment);

  @Nullable
  public Boolean getIsVisiblePayment() {
    return mIsVisiblePayment;
  }

  public abstract void setFragment(@Nullable PaymentProcessFragment fragment);

  @Nullable
  public PaymentProcessFragment getFragment() {
    return mFragment;
  }

  public abstract void setViewModel(@Nullable PaymentProcessViewModel viewModel);

  @Nullable
  public PaymentProcessViewModel getViewModel() {
    // Returns the view model last stored by the subclass setter, or null if none has been set.
    return mViewModel;
  }

  /**
   * Gives the same result as the four-argument overload with the default component. When
   * attachToRoot is true and root is non-null, the inflated view is added to root; when root is
   * non-null, it also supplies layout params either way.
   */
  @NonNull
  public static FragmentPaymentProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_payment_process, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentPaymentProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the shared lookup which binding to create; the type parameter only fixes
    // the declared return type.
    return ViewDataBinding.<FragmentPaymentProcessBinding>inflateInternal(inflater, R.layout.fragment_payment_process, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPaymentProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: no parent is passed, so the root view gets no parent layout params, and
    // the caller must add it to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_payment_process, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentPaymentProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null root and false attachToRoot are fixed here, matching the parentless overload above.
    return ViewDataBinding.<FragmentPaymentProcessBinding>inflateInternal(inflater, R.layout.fragment_payment_process, null, false, component);
  }

  @NonNull
  public static FragmentPaymentProcessBinding bind(@NonNull View view) {
    // Binds an already inflated view of this layout rather than inflating a new one, using the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentPaymentProcessBinding bind(@NonNull View view, @Nullable Object component) {
    // The shared bind call is keyed by this layout id, and its result is cast to this class.
    return (FragmentPaymentProcessBinding)bind(component, view, R.layout.fragment_payment_process);
  }
}
