/*
 * Turns an inflated root view plus a layout resource id into the matching binding object for 33
 * layouts, and answers the reverse and name lookups the data binding library asks of a mapper. A
 * layout id is first narrowed to a small private number through a sparse table. A switch on that
 * number then checks the root view's tag against the one expected string and constructs the
 * binding. Two nested holder classes keep static tables: one from tag strings back to layout ids,
 * read by getLayoutId, and one from small property ids to property names, read by
 * convertBrIdToString. Every table is filled once in a static initializer and only read
 * afterwards, and the library's base-adapter mapper is returned as a dependency for the library to
 * consult as well.
 */
package com.app.bart;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.bart.databinding.ActivityClosestBindingImpl;
import com.app.bart.databinding.ActivityFareCalculatorBindingImpl;
import com.app.bart.databinding.ActivityStationInfoBindingImpl;
import com.app.bart.databinding.DialogAlertMoreCardBindingImpl;
import com.app.bart.databinding.DialogFragmentInvalidStallNumberBindingImpl;
import com.app.bart.databinding.DialogFragmentParkingPasswordConfirmationBindingImpl;
import com.app.bart.databinding.DialogFragmentShowCarpoolIdBindingImpl;
import com.app.bart.databinding.DialogFragmentTapAndGoConfirmationBindingImpl;
import com.app.bart.databinding.DialogFragmentTapAndGoUnsubscribeConfirmationBindingImpl;
import com.app.bart.databinding.DialogFragmentTransactionFailedBindingImpl;
import com.app.bart.databinding.DialogFragmentTransactionSuccessBindingImpl;
import com.app.bart.databinding.DialogPaymentMethodRemovalBindingImpl;
import com.app.bart.databinding.DialogReceiptDetailsBindingImpl;
import com.app.bart.databinding.FragmentAdvisoryBindingImpl;
import com.app.bart.databinding.FragmentEditPaymentMonthlyPermitBindingImpl;
import com.app.bart.databinding.FragmentJoinWaitListSummaryBindingImpl;
import com.app.bart.databinding.FragmentPaymentProcessBindingImpl;
import com.app.bart.databinding.FragmentScheduleByLineBindingImpl;
import com.app.bart.databinding.FragmentScheduleByStationBindingImpl;
import com.app.bart.databinding.ItemActivePermitsBindingImpl;
import com.app.bart.databinding.ItemClipperNumberBindingImpl;
import com.app.bart.databinding.ItemDailyPermitDateBindingImpl;
import com.app.bart.databinding.ItemDetailPermitDailyBindingImpl;
import com.app.bart.databinding.ItemLicenceNumberBindingImpl;
import com.app.bart.databinding.ItemMonthlyActivePermitBindingImpl;
import com.app.bart.databinding.ItemNotificationInnerSettingBindingImpl;
import com.app.bart.databinding.ItemNotificationSettingsBindingImpl;
import com.app.bart.databinding.ItemSavedCardBindingImpl;
import com.app.bart.databinding.ItemWaitingListBindingImpl;
import com.app.bart.databinding.LayoutFreeParkingBindingImpl;
import com.app.bart.databinding.LayoutProgramClosedBindingImpl;
import com.app.bart.databinding.LayoutVerifyEmailAlertBindingImpl;
import com.app.bart.databinding.MonthlyPermitSavedCardBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The library calls these overrides while inflating and binding layouts. For a layout id it does
 * not know, getDataBinder answers null and getLayoutId answers 0 instead of throwing, so the
 * lookup can move on to other mappers. Exceptions are thrown only for layouts listed here whose
 * root tag is missing or wrong.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Private numbers run 1 through 33 with no gaps, one per layout, and are used only as table
   * values and switch labels. Zero is never assigned because SparseIntArray.get returns 0 for a
   * missing key, and getDataBinder treats 0 as not one of these layouts. Adding a layout needs a
   * new constant, a put in the static block, a case in the switch and an entry in
   * InnerLayoutIdLookup, all kept consistent.
   */
  private static final int LAYOUT_ACTIVITYCLOSEST = 1;

  private static final int LAYOUT_ACTIVITYFARECALCULATOR = 2;

  private static final int LAYOUT_ACTIVITYSTATIONINFO = 3;

  private static final int LAYOUT_DIALOGALERTMORECARD = 4;

  private static final int LAYOUT_DIALOGFRAGMENTINVALIDSTALLNUMBER = 5;

  private static final int LAYOUT_DIALOGFRAGMENTPARKINGPASSWORDCONFIRMATION = 6;

  private static final int LAYOUT_DIALOGFRAGMENTSHOWCARPOOLID = 7;

  private static final int LAYOUT_DIALOGFRAGMENTTAPANDGOCONFIRMATION = 8;

  private static final int LAYOUT_DIALOGFRAGMENTTAPANDGOUNSUBSCRIBECONFIRMATION = 9;

  private static final int LAYOUT_DIALOGFRAGMENTTRANSACTIONFAILED = 10;

  private static final int LAYOUT_DIALOGFRAGMENTTRANSACTIONSUCCESS = 11;

  private static final int LAYOUT_DIALOGPAYMENTMETHODREMOVAL = 12;

  private static final int LAYOUT_DIALOGRECEIPTDETAILS = 13;

  private static final int LAYOUT_FRAGMENTADVISORY = 14;

  private static final int LAYOUT_FRAGMENTEDITPAYMENTMONTHLYPERMIT = 15;

  private static final int LAYOUT_FRAGMENTJOINWAITLISTSUMMARY = 16;

  private static final int LAYOUT_FRAGMENTPAYMENTPROCESS = 17;

  private static final int LAYOUT_FRAGMENTSCHEDULEBYLINE = 18;

  private static final int LAYOUT_FRAGMENTSCHEDULEBYSTATION = 19;

  private static final int LAYOUT_ITEMACTIVEPERMITS = 20;

  private static final int LAYOUT_ITEMCLIPPERNUMBER = 21;

  private static final int LAYOUT_ITEMDAILYPERMITDATE = 22;

  private static final int LAYOUT_ITEMDETAILPERMITDAILY = 23;

  private static final int LAYOUT_ITEMLICENCENUMBER = 24;

  private static final int LAYOUT_ITEMMONTHLYACTIVEPERMIT = 25;

  private static final int LAYOUT_ITEMNOTIFICATIONINNERSETTING = 26;

  private static final int LAYOUT_ITEMNOTIFICATIONSETTINGS = 27;

  private static final int LAYOUT_ITEMSAVEDCARD = 28;

  private static final int LAYOUT_ITEMWAITINGLIST = 29;

  private static final int LAYOUT_LAYOUTFREEPARKING = 30;

  private static final int LAYOUT_LAYOUTPROGRAMCLOSED = 31;

  private static final int LAYOUT_LAYOUTVERIFYEMAILALERT = 32;

  /**
   * Highest number, equal to the layout count, which is also the initial capacity given to the two
   * 33-entry tables.
   */
  private static final int LAYOUT_MONTHLYPERMITSAVEDCARD = 33;

  /**
   * Resource ids from R.layout are arbitrary ints fixed at build time, so they are translated to
   * the compact 1..33 range before the switch. A capacity of 33 lets the static block fill the
   * table without growing it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(33);

  static {
    // Each put pairs exactly one resource id with one constant. If two ids shared a constant, both
    // would reach the same case, and the one whose tag differs would always throw there.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.activity_closest, LAYOUT_ACTIVITYCLOSEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.activity_fare_calculator, LAYOUT_ACTIVITYFARECALCULATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.activity_station_info, LAYOUT_ACTIVITYSTATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_alert_more_card, LAYOUT_DIALOGALERTMORECARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_fragment_invalid_stall_number, LAYOUT_DIALOGFRAGMENTINVALIDSTALLNUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_fragment_parking_password_confirmation, LAYOUT_DIALOGFRAGMENTPARKINGPASSWORDCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_fragment_show_carpool_id, LAYOUT_DIALOGFRAGMENTSHOWCARPOOLID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_fragment_tap_and_go_confirmation, LAYOUT_DIALOGFRAGMENTTAPANDGOCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_fragment_tap_and_go_unsubscribe_confirmation, LAYOUT_DIALOGFRAGMENTTAPANDGOUNSUBSCRIBECONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_fragment_transaction_failed, LAYOUT_DIALOGFRAGMENTTRANSACTIONFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_fragment_transaction_success, LAYOUT_DIALOGFRAGMENTTRANSACTIONSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_payment_method_removal, LAYOUT_DIALOGPAYMENTMETHODREMOVAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.dialog_receipt_details, LAYOUT_DIALOGRECEIPTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.fragment_advisory, LAYOUT_FRAGMENTADVISORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.fragment_edit_payment_monthly_permit, LAYOUT_FRAGMENTEDITPAYMENTMONTHLYPERMIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.fragment_join_wait_list_summary, LAYOUT_FRAGMENTJOINWAITLISTSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.fragment_payment_process, LAYOUT_FRAGMENTPAYMENTPROCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.fragment_schedule_by_line, LAYOUT_FRAGMENTSCHEDULEBYLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.fragment_schedule_by_station, LAYOUT_FRAGMENTSCHEDULEBYSTATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_active_permits, LAYOUT_ITEMACTIVEPERMITS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_clipper_number, LAYOUT_ITEMCLIPPERNUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_daily_permit_date, LAYOUT_ITEMDAILYPERMITDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_detail_permit_daily, LAYOUT_ITEMDETAILPERMITDAILY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_licence_number, LAYOUT_ITEMLICENCENUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_monthly_active_permit, LAYOUT_ITEMMONTHLYACTIVEPERMIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_notification_inner_setting, LAYOUT_ITEMNOTIFICATIONINNERSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_notification_settings, LAYOUT_ITEMNOTIFICATIONSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_saved_card, LAYOUT_ITEMSAVEDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.item_waiting_list, LAYOUT_ITEMWAITINGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.layout_free_parking, LAYOUT_LAYOUTFREEPARKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.layout_program_closed, LAYOUT_LAYOUTPROGRAMCLOSED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.layout_verify_email_alert, LAYOUT_LAYOUTVERIFYEMAILALERT);
    // The order of puts has no effect, because SparseIntArray keeps its keys sorted on its own.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.app.bart.R.layout.monthly_permit_saved_card, LAYOUT_MONTHLYPERMITSAVEDCARD);
  }

  /**
   * Builds the binding for a layout with a single root view. The layout id is translated first,
   * and an unknown id (lookup gives 0) skips every check and returns null. A known id requires a
   * non-null tag on the root, otherwise a RuntimeException is thrown. The tag must then equal the
   * layout's "layout/<name>_0" string exactly, otherwise an IllegalArgumentException names the
   * layout and the tag received. The component and view pass unchanged into the binding
   * constructor.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: the id of item_saved_card yields 28, so control reaches the LAYOUT_ITEMSAVEDCARD
    // case. Any id never put in the static block yields the default 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The tag is read only inside this branch, so an untagged view for an unknown layout gives
    // null rather than an exception.
    if(localizedLayoutId > 0) {
      // Tags are matched by calling equals on the string literal, so a tag that is not a String
      // simply fails to match and ends in the IllegalArgumentException rather than a
      // ClassCastException.
      final Object tag = view.getTag();
      // Checking for null once, ahead of the switch, gives a single clear message for every layout
      // and keeps the per-case comparisons from ever seeing null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws. There is no default, so a table value
      // without a case would drop out of the switch to the final null.
      switch(localizedLayoutId) {
        // Worked case: a root tagged "layout/activity_closest_0" gets a new
        // ActivityClosestBindingImpl. Any other string, such as "layout/activity_closest_1",
        // throws below.
        case  LAYOUT_ACTIVITYCLOSEST: {
          // Comparison is exact and case-sensitive, so the "_0" suffix and the "layout/" prefix
          // must both be present. There is no prefix or pattern matching.
          if ("layout/activity_closest_0".equals(tag)) {
            return new ActivityClosestBindingImpl(component, view);
          }
          // String concatenation prints the tag through its toString, so the message shows
          // whatever object was actually found on the view.
          throw new IllegalArgumentException("The tag for activity_closest is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFARECALCULATOR: {
          if ("layout/activity_fare_calculator_0".equals(tag)) {
            return new ActivityFareCalculatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_fare_calculator is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTATIONINFO: {
          if ("layout/activity_station_info_0".equals(tag)) {
            return new ActivityStationInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_station_info is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGALERTMORECARD: {
          if ("layout/dialog_alert_more_card_0".equals(tag)) {
            return new DialogAlertMoreCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_alert_more_card is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTINVALIDSTALLNUMBER: {
          if ("layout/dialog_fragment_invalid_stall_number_0".equals(tag)) {
            return new DialogFragmentInvalidStallNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_invalid_stall_number is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTPARKINGPASSWORDCONFIRMATION: {
          if ("layout/dialog_fragment_parking_password_confirmation_0".equals(tag)) {
            return new DialogFragmentParkingPasswordConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_parking_password_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTSHOWCARPOOLID: {
          if ("layout/dialog_fragment_show_carpool_id_0".equals(tag)) {
            return new DialogFragmentShowCarpoolIdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_show_carpool_id is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTTAPANDGOCONFIRMATION: {
          if ("layout/dialog_fragment_tap_and_go_confirmation_0".equals(tag)) {
            return new DialogFragmentTapAndGoConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_tap_and_go_confirmation is invalid. Received: " + tag);
        }
        // Long layout names get no special handling. Each case follows the same match-or-throw
        // rule keyed only on its own tag string.
        case  LAYOUT_DIALOGFRAGMENTTAPANDGOUNSUBSCRIBECONFIRMATION: {
          if ("layout/dialog_fragment_tap_and_go_unsubscribe_confirmation_0".equals(tag)) {
            return new DialogFragmentTapAndGoUnsubscribeConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_tap_and_go_unsubscribe_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTTRANSACTIONFAILED: {
          if ("layout/dialog_fragment_transaction_failed_0".equals(tag)) {
            return new DialogFragmentTransactionFailedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_transaction_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTTRANSACTIONSUCCESS: {
          if ("layout/dialog_fragment_transaction_success_0".equals(tag)) {
            return new DialogFragmentTransactionSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_transaction_success is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPAYMENTMETHODREMOVAL: {
          if ("layout/dialog_payment_method_removal_0".equals(tag)) {
            return new DialogPaymentMethodRemovalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_payment_method_removal is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRECEIPTDETAILS: {
          if ("layout/dialog_receipt_details_0".equals(tag)) {
            return new DialogReceiptDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_receipt_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADVISORY: {
          if ("layout/fragment_advisory_0".equals(tag)) {
            return new FragmentAdvisoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_advisory is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITPAYMENTMONTHLYPERMIT: {
          if ("layout/fragment_edit_payment_monthly_permit_0".equals(tag)) {
            return new FragmentEditPaymentMonthlyPermitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_payment_monthly_permit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTJOINWAITLISTSUMMARY: {
          if ("layout/fragment_join_wait_list_summary_0".equals(tag)) {
            return new FragmentJoinWaitListSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_join_wait_list_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYMENTPROCESS: {
          if ("layout/fragment_payment_process_0".equals(tag)) {
            return new FragmentPaymentProcessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_process is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCHEDULEBYLINE: {
          if ("layout/fragment_schedule_by_line_0".equals(tag)) {
            return new FragmentScheduleByLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_schedule_by_line is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCHEDULEBYSTATION: {
          if ("layout/fragment_schedule_by_station_0".equals(tag)) {
            return new FragmentScheduleByStationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_schedule_by_station is invalid. Received: " + tag);
        }
        // The list-item layouts follow the same pattern. Each call constructs a fresh binding with
        // new and nothing is cached, so binding the same row view twice yields two separate
        // objects.
        case  LAYOUT_ITEMACTIVEPERMITS: {
          if ("layout/item_active_permits_0".equals(tag)) {
            return new ItemActivePermitsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_active_permits is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCLIPPERNUMBER: {
          if ("layout/item_clipper_number_0".equals(tag)) {
            return new ItemClipperNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_clipper_number is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDAILYPERMITDATE: {
          if ("layout/item_daily_permit_date_0".equals(tag)) {
            return new ItemDailyPermitDateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_daily_permit_date is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDETAILPERMITDAILY: {
          if ("layout/item_detail_permit_daily_0".equals(tag)) {
            return new ItemDetailPermitDailyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_detail_permit_daily is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLICENCENUMBER: {
          if ("layout/item_licence_number_0".equals(tag)) {
            return new ItemLicenceNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_licence_number is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMONTHLYACTIVEPERMIT: {
          if ("layout/item_monthly_active_permit_0".equals(tag)) {
            return new ItemMonthlyActivePermitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_monthly_active_permit is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOTIFICATIONINNERSETTING: {
          if ("layout/item_notification_inner_setting_0".equals(tag)) {
            return new ItemNotificationInnerSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_notification_inner_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOTIFICATIONSETTINGS: {
          if ("layout/item_notification_settings_0".equals(tag)) {
            return new ItemNotificationSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_notification_settings is invalid. Received: " + tag);
        }
        // Worked trace: lookup value 28 lands here. The tag "layout/item_saved_card_0" returns an
        // ItemSavedCardBindingImpl, and "layout/item_saved_card" without the suffix throws.
        case  LAYOUT_ITEMSAVEDCARD: {
          if ("layout/item_saved_card_0".equals(tag)) {
            return new ItemSavedCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_saved_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWAITINGLIST: {
          if ("layout/item_waiting_list_0".equals(tag)) {
            return new ItemWaitingListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_waiting_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFREEPARKING: {
          if ("layout/layout_free_parking_0".equals(tag)) {
            return new LayoutFreeParkingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_free_parking is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPROGRAMCLOSED: {
          if ("layout/layout_program_closed_0".equals(tag)) {
            return new LayoutProgramClosedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_program_closed is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVERIFYEMAILALERT: {
          if ("layout/layout_verify_email_alert_0".equals(tag)) {
            return new LayoutVerifyEmailAlertBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_verify_email_alert is invalid. Received: " + tag);
        }
        // Last case, number 33. Any constant added after it needs its own case here, or its layout
        // will fall through to null.
        case  LAYOUT_MONTHLYPERMITSAVEDCARD: {
          if ("layout/monthly_permit_saved_card_0".equals(tag)) {
            return new MonthlyPermitSavedCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for monthly_permit_saved_card is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP, because each known
    // layout returns or throws inside the switch.
    return null;
  }

  /**
   * Variant for a layout inflated into several root views. A null or empty array returns null
   * before any lookup. For a known layout only the first view's tag is checked, and a null tag
   * throws. No branch constructs a binding here, so every call that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This guard runs before views[0] is read, so an empty array cannot cause an
    // ArrayIndexOutOfBoundsException and a null array cannot cause a NullPointerException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. The remaining views are never inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returned for unknown layouts and for known layouts whose first view carries a tag.
    return null;
  }

  /**
   * Reverses the tag strings used by getDataBinder: "layout/item_saved_card_0" returns
   * R.layout.item_saved_card. A null tag and an unknown tag both return 0, which Android treats as
   * no resource.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The first call here loads InnerLayoutIdLookup and runs its static block, following Java's
    // rule that a class initializes on first use. The HashMap is therefore built on demand rather
    // than when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key gives a null Integer, and it is turned into 0 before unboxing so no
    // NullPointerException can arise.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a property id into its name, for example 21 gives "viewModel" and 0 gives "_all". Any id
   * outside 0..21 makes SparseArray.get return null, and that null is passed straight back to the
   * caller.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // As with getLayoutId, the first call here triggers initialization of InnerBrLookup and fills
    // its table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Each call builds a new list holding one new instance of the library's base-adapters mapper,
   * and its capacity of 1 matches that single entry. Mappers are chained through this list, so any
   * other mapper this module relies on would have to be added here.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the property-id names: 22 entries with contiguous keys 0..21 and names in ascending
   * string order after "_all". The table is read only through convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * A capacity of 22 equals the highest key plus one, so the static block fills it without the
     * array growing.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(22);

    static {
      // Key 0 is "_all", the data binding library's id for a change that affects every property.
      // The named properties start at 1.
      sKeys.put(0, "_all");
      sKeys.put(1, "carpoolId");
      sKeys.put(2, "clickListener");
      sKeys.put(3, "data");
      sKeys.put(4, "error");
      sKeys.put(5, "errorReason");
      sKeys.put(6, "fees");
      sKeys.put(7, "fragment");
      sKeys.put(8, "id");
      // Ordering is by plain string comparison, which is why "isPay" and "isVisiblePayment" follow
      // "id": 'd' sorts before 's'.
      sKeys.put(9, "isPay");
      sKeys.put(10, "isVisiblePayment");
      sKeys.put(11, "msg");
      sKeys.put(12, "paymentMethod");
      sKeys.put(13, "programType");
      sKeys.put(14, "savedCard");
      sKeys.put(15, "settingName");
      sKeys.put(16, "stationData");
      sKeys.put(17, "stationName");
      sKeys.put(18, "summaryData");
      sKeys.put(19, "time");
      sKeys.put(20, "title");
      // Last key, 21. A new property name would take the next free key or shift later keys, which
      // changes what convertBrIdToString returns for those ids.
      sKeys.put(21, "viewModel");
    }
  }

  /**
   * Maps each root tag string to its layout resource id. Its 33 keys are exactly the strings the
   * single-view switch accepts, so any tag accepted there also resolves here, and the two should
   * change together.
   */
  private static class InnerLayoutIdLookup {
    /**
     * A capacity request of 33 rounds up to 64 buckets with a threshold of 48 at the default 0.75
     * load factor, so inserting 33 entries never triggers a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(33);

    static {
      // Each key is "layout/" + layout name + "_0", and each value is the same R.layout id that
      // the matching put in INTERNAL_LAYOUT_ID_LOOKUP uses.
      sKeys.put("layout/activity_closest_0", com.app.bart.R.layout.activity_closest);
      sKeys.put("layout/activity_fare_calculator_0", com.app.bart.R.layout.activity_fare_calculator);
      sKeys.put("layout/activity_station_info_0", com.app.bart.R.layout.activity_station_info);
      sKeys.put("layout/dialog_alert_more_card_0", com.app.bart.R.layout.dialog_alert_more_card);
      sKeys.put("layout/dialog_fragment_invalid_stall_number_0", com.app.bart.R.layout.dialog_fragment_invalid_stall_number);
      sKeys.put("layout/dialog_fragment_parking_password_confirmation_0", com.app.bart.R.layout.dialog_fragment_parking_password_confirmation);
      sKeys.put("layout/dialog_fragment_show_carpool_id_0", com.app.bart.R.layout.dialog_fragment_show_carpool_id);
      sKeys.put("layout/dialog_fragment_tap_and_go_confirmation_0", com.app.bart.R.layout.dialog_fragment_tap_and_go_confirmation);
      sKeys.put("layout/dialog_fragment_tap_and_go_unsubscribe_confirmation_0", com.app.bart.R.layout.dialog_fragment_tap_and_go_unsubscribe_confirmation);
      sKeys.put("layout/dialog_fragment_transaction_failed_0", com.app.bart.R.layout.dialog_fragment_transaction_failed);
      sKeys.put("layout/dialog_fragment_transaction_success_0", com.app.bart.R.layout.dialog_fragment_transaction_success);
      sKeys.put("layout/dialog_payment_method_removal_0", com.app.bart.R.layout.dialog_payment_method_removal);
      sKeys.put("layout/dialog_receipt_details_0", com.app.bart.R.layout.dialog_receipt_details);
      sKeys.put("layout/fragment_advisory_0", com.app.bart.R.layout.fragment_advisory);
      sKeys.put("layout/fragment_edit_payment_monthly_permit_0", com.app.bart.R.layout.fragment_edit_payment_monthly_permit);
      sKeys.put("layout/fragment_join_wait_list_summary_0", com.app.bart.R.layout.fragment_join_wait_list_summary);
      sKeys.put("layout/fragment_payment_process_0", com.app.bart.R.layout.fragment_payment_process);
      sKeys.put("layout/fragment_schedule_by_line_0", com.app.bart.R.layout.fragment_schedule_by_line);
      sKeys.put("layout/fragment_schedule_by_station_0", com.app.bart.R.layout.fragment_schedule_by_station);
      sKeys.put("layout/item_active_permits_0", com.app.bart.R.layout.item_active_permits);
      sKeys.put("layout/item_clipper_number_0", com.app.bart.R.layout.item_clipper_number);
      sKeys.put("layout/item_daily_permit_date_0", com.app.bart.R.layout.item_daily_permit_date);
      sKeys.put("layout/item_detail_permit_daily_0", com.app.bart.R.layout.item_detail_permit_daily);
      sKeys.put("layout/item_licence_number_0", com.app.bart.R.layout.item_licence_number);
      sKeys.put("layout/item_monthly_active_permit_0", com.app.bart.R.layout.item_monthly_active_permit);
      sKeys.put("layout/item_notification_inner_setting_0", com.app.bart.R.layout.item_notification_inner_setting);
      sKeys.put("layout/item_notification_settings_0", com.app.bart.R.layout.item_notification_settings);
      sKeys.put("layout/item_saved_card_0", com.app.bart.R.layout.item_saved_card);
      sKeys.put("layout/item_waiting_list_0", com.app.bart.R.layout.item_waiting_list);
      sKeys.put("layout/layout_free_parking_0", com.app.bart.R.layout.layout_free_parking);
      sKeys.put("layout/layout_program_closed_0", com.app.bart.R.layout.layout_program_closed);
      sKeys.put("layout/layout_verify_email_alert_0", com.app.bart.R.layout.layout_verify_email_alert);
      // Final entry, bringing the map to 33 keys, one for each constant from
      // LAYOUT_ACTIVITYCLOSEST to LAYOUT_MONTHLYPERMITSAVEDCARD.
      sKeys.put("layout/monthly_permit_saved_card_0", com.app.bart.R.layout.monthly_permit_saved_card);
    }
  }
}
