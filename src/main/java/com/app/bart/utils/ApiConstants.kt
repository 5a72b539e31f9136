/*
 * Holds the string keys, query parameter names, endpoint paths and remote-config key names the app
 * uses to build its network requests. Most members are compile-time constants. The non-const vals
 * are read from the Firebase Remote Config instance on BartApp only once, when the object is first
 * initialized. In Kotlin that happens on the first access to a non-const member, since const
 * values are inlined at their use sites and do not trigger initialization. These fields keep
 * whatever config values were active at that moment, and a later fetch-and-activate does not
 * update them.
 */
package com.app.bart.utils

import com.app.bart.BartApp

object ApiConstants {

    //app constants
    const val URL_BART_BARTTABLE = "bartable_url"
    /**
     * The URL_ names here are remote-config key names, not URLs. None of these public ones is read
     * inside this object, so a caller must look up the key itself to get the address.
     */
    const val URL_BART_BIO_HAZARD = "biohazard_url"
    const val URL_BART_LNF = "lost_and_found_url"
    const val URL_BART_NEWS = "news_url"
    const val URL_BART_PP = "privacy_policy_url"
    const val URL_BART_RIDER_FAQ = "rider_faq_url"
    const val URL_BART_TICKETS = "ticket_info_url"
    const val URL_PERKS_T_C = "perks_terms_and_conditions"
    const val URL_PERKS_FAQ = "perks_faq"
    const val URL_PARKING_RULES = "parking_rules_url"
    const val URL_TAP_CONTACT = "contact_us"
    const val VALUE_ADVISORY_ORIGIN = "all"
    const val VALUE_JSON = "json"
    const val URL_FARE_EXCURSION = "fare_excursion_url"
    const val URL_REPORT_HOT_CAR = "report_hot_car"

    //new terminals end point constants
    const val ENDPOINT_SCHEDULE_NEW = "bartSchedule"
    /**
     * These are bare path segments with no base URL. The base address is stored separately under a
     * remote-config key such as KEY_BART_BASE_URL.
     */
    const val ENDPOINT_REAL_TIME_ESTATE = "etd.aspx"
    const val ENDPOINT_ESCALATOR = "ets.aspx"
    const val ENDPOINT_SCHEDULE = "sched.aspx"
    const val ENDPOINT_STATION = "stn.aspx"
    const val ENDPOINT_ROUTES = "route.aspx"
    const val ENDPOINT_ADVISORIES = "bsa.aspx"

    const val CMD_STATION = "stns"
    const val CMD_STATION_INFO = "stnaccess"
    const val CMD_STATION_DETAILS = "stninfo"
    const val CMD_STATION_SCHEDULE = "stnsched"
    const val CMD_ROUTE_SCHEDULE = "routesched"
    const val CMD_ROUTES = "routes"
    const val CMD_FARE = "fare"

    /**
     * Both names are config keys. The secret values they point to are read into KEY_BART_API and
     * KEY_BART_HEADER_ACCESS_KEY just below, once per process.
     */
    const val KEY_BART_ACCESS_KEY = "bart_key"
    const val KEY_BART_HEADER_KEY = "bart_header_key"
    //page: new terminals
    val KEY_BART_API: String = BartApp.firebaseRemoteInstance.getString(KEY_BART_ACCESS_KEY)
    val KEY_BART_HEADER_ACCESS_KEY: String = BartApp.firebaseRemoteInstance.getString(KEY_BART_HEADER_KEY)
    const val PARAM_CMD = "cmd"
    const val PARAM_FORMAT = "format"
    const val PARAM_ORIGIN = "orig"
    const val PARAM_DESTINATION = "dest"
    const val PARAM_ROUTE = "route"
    const val PARAM_KEY = "key"
    /**
     * PARAM_TRIP_DATE below has the same string, so the two names can be swapped without changing
     * any request.
     */
    const val PARAM_DATE = "date"
    const val PARAM_ESC = "eq"
    const val VALUE_ESC = "escalator"
    const val VALUE_ELE = "elevator"
    const val PARAM_SEARCH_FOR_ARRIVAL = "searchForArrival"
    const val PARAM_MAX_CHANGE = "maxChange"
    const val PARAM_POLYLINE = "poly"
    const val PARAM_PASS_LIST = "passlist"
    const val PARAM_GIS = "ctx"
    const val PARAM_UNSHARP = "unsharp"
    const val PARAM_JSON = "json"
    const val VALUE_IS_JSON = "y"
    const val PARAM_PRODUCTS = "products"
    const val PARAM_GIS_PRODUCTS = "gisProducts"
    const val PARAM_GROUP_FILTER = "groupFilter"
    const val PARAM_INPUT_TOKEN = "input"
    const val PARAM_SCROLL_CONTEXT = "context"
    const val ROUTE_TRIP_WALK = "gisroute"
    const val PARAM_TRIP_LANGUAGE = "lang"
    const val PARAM_TRIP_DEST_ID = "destId"
    const val PARAM_TRIP_DEST_EXT_ID = "destExtId"
    const val PARAM_TRIP_DEST_LAT = "destCoordLat"
    const val PARAM_TRIP_DEST_LONG = "destCoordLong"
    const val PARAM_TRIP_DEST_BICYCLING = "destBike"
    const val PARAM_TRIP_ORIGIN_ID = "originId"
    const val PARAM_TRIP_ORIGIN_EXT_ID = "originExtId"
    const val PARAM_TRIP_ORIGIN_LAT = "originCoordLat"
    const val PARAM_TRIP_ORIGIN_LONG = "originCoordLong"
    const val PARAM_TRIP_DEST_WALKING = "destWalk"
    const val PARAM_TRIP_TOTAL_WALKING = "totalWalk"
    const val PARAM_TRIP_WALKING = "originWalk"
    const val PARAM_TRIP_TIME = "time"
    const val PARAM_TRIP_DATE = "date"

    //register screen
    const val SCOPE = "openid profile offline_access read:current_user update:current_user_metadata"

    //api endpoints below
    const val TRIP_PLAN_DATA = "trip"
    const val TRIP_LOCATION_DATA = "location.name"

    /**
     * Brace segments are templates that must be replaced before a request is sent. For example,
     * with a date of 2024-01-05, this path becomes parkings/2024-01-05/status.
     */
    const val STATUS_PARKING = "parkings/{date}/status"
    const val STATUS_PARKING_AUTH = "parkings/{date}/status_auth"
    const val STATIONS_PARKING = "stations"
    const val STATIONS_EV_PARKING = "stations/{type}"
    const val RESERVE_PARKING = "parkings/five_am"
    const val RESERVE_PARKING_DAILY = "parkings/daily_parking"
    const val PARKING_PAYMENT = "parkings/{type}/payments"
    /**
     * The two purse paths differ only by the trailing type segment. The plain "purse" form is used
     * when no parking type applies.
     */
    const val PURSE_WITH_PARKING_PAYMENT = "purse/{type}"
    const val PURSE_WITHOUT_PARKING_PAYMENT = "purse"
    const val PURSE_BALANCE = "purse/balance"
    const val CAMPAIGN_USER = "user/campaign"
    const val OFFERS_USER = "user/offer"
    const val SURVEY_USER = "user/survey"
    const val POINT_USER = "user/points"
    const val SHARE_BASE_URL = "share_event_base_url"
    const val USER_SIGNUP = "dbconnections/signup"
    const val RESET_PASSWORD = "dbconnections/change_password"
    const val USER_DETAILS = "users"
    const val TRANSACTION_REPORT = "reports/user/transactions/history"
    const val TRANSACTION_REPORT_DOWNLOAD = "reports/user/transactions/history/download"
    const val WARNING_REPORT = "users/carpool/violations"
    const val EMAIL_RECEIPT = "users/email/receipt"
    /**
     * This is the query key name. The value sent with it is KEY_ACCESS_ID, read from the remote
     * key held in KEY_PLAN_TRIP_ACCESS_KEY.
     */
    const val PARAM_ACCESS_ID = "accessId"
    /**
     * The base URL and the access id for trip planning are both fetched from Remote Config by
     * these key names rather than stored in the app.
     */
    const val KEY_PLAN_TRIP_BASE_URL = "plantrips_base_url_v2"
    const val KEY_PLAN_TRIP_ACCESS_KEY = "plantrips_access_id_v2"
    const val GIFT_CARDS = "rewards"
    const val POINT_VALUES = "rewards/values"
    /**
     * For example, a reward whose rid is 42 gives the path rewards/42/redeem.
     */
    const val REDEEM_REWARD = "rewards/{rid}/redeem"
    const val OFFERS_USER_HISTORY = "user/offers"
    const val TRIP_HISTORY = "user/activities"
    /**
     * These private keys are used only inside this object, to fill the rating and permission-count
     * fields further down. Code outside sees only the resolved values.
     */
    private const val RATING_TIME_INTERVAL = "timeInterval"
    private const val HOME_RATING_TIME_INTERVAL = "timeForHome"
    private const val TRIP_PLANNER_RATING_TIME_INTERVAL = "timeForTripPlan"
    private const val PARKING_CONFIRM_RATING_TIME_INTERVAL = "timeForPaymentConfirmation"
    private const val IS_PARKING_RATING = "isRatingOnPaymentConfirm"
    private const val IS_TRIP_PLAN_RATING = "isRatingOnTripPlan"
    private const val IS_HOME_RATING = "isRatingOnHome"
    private const val LOCATION_PERMISSION_COUNT = "locationPermissionCount"
    const val JOIN_WAITING_LIST = "permitWaitlist"
    const val UPDATE_JOINED_WAITING_LIST = "permitWaitlist/{waitlist_id}"
    const val KEY_PARKING_INFO_MSG = "msg_parking_info"
    const val PREVIEW_CANCEL_FOR_PERMIT_REFUND_FEES = "permits/{id}/previewCancel"
    /**
     * Both placeholders must be filled, in the order they appear. For example, station 12 and
     * stall type ev give stations/12/ev/fee.
     */
    const val STATIONS_STALLS_INFO = "stations/{station_number}/{stall_type}/fee"
    const val SUBMIT_SURVEY_ANSWER = "survey/{campaign}/{question}"
    const val PARKING_CHECK_CARPOOL_ID = "users/carpool/validate/{carpoolId}"
    const val PARKING_CARPOOL_JOIN = "parkings/joinCarpool"
    const val PARKING_RESERVE_CARPOOL = "parkings/carpool"
    const val MSG_CARPOOL_SUCCESS = "carpool_success_msg"
    const val MSG_DAILY_SUCCESS = "daily_parking_success_msg"
    const val DETAILS_PERMIT = "permits/{permit_id}"
    const val DETAILS_PERMIT_EDIT = "permits/{permit_id}/{permit_date}"
    const val DETAILS_PERMIT_CANCEL = "permits/{permit_id}/cancel"
    const val RESERVE_PERMIT_PARKING = "permits"
    const val REGISTER_MONTHLY_PERMIT_HOLDER = "permits/register"
    const val PERMIT_FEES = "permits/{station_code}/{permit_type}/fees"
    const val PERMIT_DAYS_AVAILABILITY = "permits/{station_code}/{permit_type}/availability"
    const val STATIONS_IMAGE_BASE_URL = "bart_stations_image_base_url"
    const val STATIONS_MAP_BASE_URL = "bart_stations_map_base_url"
    const val IS_SINGLE_PAYMENT = "single_payment_on"
    const val ADV_MESG = "message"
    const val ADV_MESG_TITLE = "message_title"
    const val ADV_MESG_URL = "message_url"
    /**
     * These three advisory values are read once, together, at initialization. A change to the
     * advisory message in Remote Config is not picked up until the process restarts.
     */
    val ADV_TITLE: String = BartApp.firebaseRemoteInstance.getString(ADV_MESG_TITLE)
    val ADV_MSG_INFO: String = BartApp.firebaseRemoteInstance.getString(ADV_MESG)
    val ADV_MSG_URL_INFO: String = BartApp.firebaseRemoteInstance.getString(ADV_MESG_URL)
    /**
     * The remote key whose value becomes SINGLE_PAYMENT_MSG further down. Property initializers
     * run in textual order, but a const is resolved at compile time, so its position does not
     * matter.
     */
    const val SINGLE_PAYMENT_MSG_PARAM= "confirmationPageMessage"
    const val STATIONS_PERMIT_PARKING = "stationPermitFees/{program_type}"
    const val KEY_AUTH0_BASE_URL = "bart_oauth_base_url"
    const val KEY_AUTHO_CONNECTION_NAME = "oauth_connection"
    /**
     * These private keys are read into PARKING_INFO, PARKING_INFO_DAILY, EARLY_BIRD_INFO,
     * PERMIT_PARKING_INFO and PARKING_RULES.
     */
    private const val URL_EARLY_BIRD_INFO = "earlyBirdInfo_url"
    private const val URL_CARPOOL_INFO = "carpool_info_url"
    private const val URL_DAILY_PARKING_INFO = "dailyParkingInfoUrl"
    private const val URL_PERMIT_PARKING_INFO = "permitParkingInfoUrl"
    /**
     * This is the same key string as the public URL_PARKING_RULES. PARKING_RULES therefore holds
     * the value a caller would get by looking up URL_PARKING_RULES.
     */
    private const val URL_PERMIT_RULES_PARKING_INFO = "parking_rules_url"
    const val KEY_SCHEDULE_BASE_URL = "schedule_base_url"
    const val KEY_PARKING_BASE_URL = "parking_base_url"
    const val KEY_PERKS_BASE_URL = "perks_base_url"
    const val KEY_BART_BASE_URL = "bart_base_url"
    const val KEY_MIN_THRESHOLD = "minimumPurseThresholdAmount"
    const val KEY_ALREADY_ACCOUNT_DELETED_MESSAGE = "delete_account_access_alert"
    const val KEY_ALREADY_ACCOUNT_ALERT_DELETED_MESSAGE = "account_delete_alert_message"
    const val MONTHLY_PARKING_POPUP_ALERT_MESSAGE = "monthly_parking_popup_message"
    const val SINGLE_PARKING_POPUP_ALERT_MESSAGE = "single_parking_popup_message"
    const val DAILY_NONBART_PARKING_ALERT_MESSAGE = "dailyNonBart_Parking_message"
    const val EV_PARKING_POPUP_ALERT_MESSAGE = "ev_parking_message"
    const val MONTHLY_PARKING_ALERT_MESSAGE = "monthly_parking_alert_message"

    //values read from Firebase remote config
    val KEY_ACCESS_ID: String = BartApp.firebaseRemoteInstance.getString(KEY_PLAN_TRIP_ACCESS_KEY)
    val CONNECTION_NAME: String = BartApp.firebaseRemoteInstance.getString(KEY_AUTHO_CONNECTION_NAME)
    val MIN_THRESHOLD: String = BartApp.firebaseRemoteInstance.getString(KEY_MIN_THRESHOLD)
    /**
     * Despite the name, this reads the value stored under the carpool info key.
     */
    val PARKING_INFO: String = BartApp.firebaseRemoteInstance.getString(URL_CARPOOL_INFO)
    val PARKING_INFO_DAILY: String = BartApp.firebaseRemoteInstance.getString(URL_DAILY_PARKING_INFO)
    val EARLY_BIRD_INFO: String = BartApp.firebaseRemoteInstance.getString(URL_EARLY_BIRD_INFO)
    val CARPOOL_SUCCESS_MSG: String = BartApp.firebaseRemoteInstance.getString(MSG_CARPOOL_SUCCESS)
    val DAILY_SUCCESS_MSG: String = BartApp.firebaseRemoteInstance.getString(MSG_DAILY_SUCCESS)
    /**
     * getBoolean yields false when the key has no activated or default value, so a missing flag
     * leaves single payment off.
     */
    val IS_SINGLE_PAYMENT_ON: Boolean = BartApp.firebaseRemoteInstance.getBoolean(IS_SINGLE_PAYMENT)
    private const val URL_SYSTEM_MAP= "system_map_url"
    /**
     * Declared right before its use, and kept private so only the resolved MAP_INFO value is
     * exposed.
     */
    val MAP_INFO: String = BartApp.firebaseRemoteInstance.getString(URL_SYSTEM_MAP)

    //add licence or permit
    const val CONFIRM_LICENCE_PLATE = "permit/users_migration"
    const val UPDATE_USER = "user"
    const val ADD_LICENCE_PLATE = "users/license_plate"
    const val DELETE_LICENCE_PLATE = "users/license_plate/{plate_id}"
    const val STATIONS_PARKING_WITHOUT_AUTH = "stations/{program_type}"
    /**
     * Reads the key declared as SINGLE_PAYMENT_MSG_PARAM.
     */
    val SINGLE_PAYMENT_MSG: String = BartApp.firebaseRemoteInstance.getString(SINGLE_PAYMENT_MSG_PARAM)
    const val ADD_PAYMENT_TOKEN = "users/payments"
    const val DELETE_PAYMENT_TOKEN = "users/payments/{token}"
    val PERMIT_PARKING_INFO: String = BartApp.firebaseRemoteInstance.getString(URL_PERMIT_PARKING_INFO)
    val PARKING_RULES: String = BartApp.firebaseRemoteInstance.getString(URL_PERMIT_RULES_PARKING_INFO)
    const val CLIENT_TOKEN = "parkings/payments/token"
    const val EMPLOYEE_ID_USER = "users/bart_employee_id"
    /**
     * Each flag is false if the key is absent, so the matching rating prompt stays off by default.
     */
    val IS_RATING_ON_HOME: Boolean = BartApp.firebaseRemoteInstance.getBoolean(IS_HOME_RATING)
    val IS_RATING_ON_TRIP_PLAN: Boolean = BartApp.firebaseRemoteInstance.getBoolean(IS_TRIP_PLAN_RATING)
    val IS_RATING_ON_PAYMENT_CONFIRM: Boolean = BartApp.firebaseRemoteInstance.getBoolean(IS_PARKING_RATING)
    /**
     * The units of these intervals are not fixed here; they depend on how callers compare them. A
     * missing key gives the library's long default of 0.
     */
    val RATING_TIME: Long = BartApp.firebaseRemoteInstance.getLong(RATING_TIME_INTERVAL)
    val RATING_TIME_HOME: Long = BartApp.firebaseRemoteInstance.getLong(HOME_RATING_TIME_INTERVAL)
    val RATING_TIME_TRIP_PLAN: Long = BartApp.firebaseRemoteInstance.getLong(TRIP_PLANNER_RATING_TIME_INTERVAL)
    val RATING_TIME_PAYMEN_CONFIRM: Long = BartApp.firebaseRemoteInstance.getLong(PARKING_CONFIRM_RATING_TIME_INTERVAL)
    /**
     * A count of 0 results if the key is absent.
     */
    val LOCATION_PERM_COUNT: Long = BartApp.firebaseRemoteInstance.getLong(LOCATION_PERMISSION_COUNT)
    val BART_STATIONS_IMAGE_BASE_URL: String = BartApp.firebaseRemoteInstance.getString(STATIONS_IMAGE_BASE_URL)
    val BART_STATIONS_MAP_BASE_URL: String = BartApp.firebaseRemoteInstance.getString(STATIONS_MAP_BASE_URL)
    /**
     * Unlike most paths here, this one and several below begin with a slash. Any code that joins
     * them to a base URL has to handle both forms.
     */
    const val GET_NOTIFICATIONS_LIST = "/notifications/{fcm_token}"
    const val PURCHASE_TAP="/purchase/TAP"
    /**
     * The same string as ADD_LICENCE_PLATE. Which request it serves depends only on how the caller
     * uses it.
     */
    const val DELETE_LICENCE_PLATE_WITHOUT_ID = "users/license_plate"
    const val FREE_OR_CLOSED_PARKING = "parkings/{programType}/{date}/{time}/status"
    /**
     * The same template as DETAILS_PERMIT, so {permit_id} must be filled here too.
     */
    const val LICENCE_NUMBER_UPDATE_ON_PERMIT = "permits/{permit_id}"
    /**
     * The same string as EMPLOYEE_ID_USER.
     */
    const val DELETE_EMPLOYEE_ID = "users/bart_employee_id"
    const val UPDATE_SUBSCRIPTION = "users/{sso_id}"
    const val DELETE_ACCOUNT_API = "/users/deactivate"
    const val WALLET_REFILL = "/purse/{id}/refill"
    const val PURSE_WITHOUT_PARKING_PAYMENT_REP = "purse/replenishment"
    /**
     * The same string as UPDATE_USER.
     */
    const val OPT_OUT = "user"
    const val UPDATE_EMAIL = "users/auth0/email"
}
