/*
 * Holds shared compile-time keys and codes: a splash delay in milliseconds, broadcast action
 * names, intent and bundle extra keys, BART line labels, parking program codes, a fixed date
 * string, small integer codes and a feedback category enum. Callers compare incoming strings or
 * ints against these values, so any change here must match the data they are checked against.
 */
package com.app.bart.utils

object AppConstants {
    const val SPLASH_TIME: Long = 2000
    const val INTENT_FILTER_TRIPS_CHANGE: String = "tripsChanged"
    const val INTENT_FILTER_FAV_CHANGE: String = "favChanged"
    const val INTENT_EXTRA_TYPE_PARKING: String = "TYPE_PARKING"
    const val INTENT_EXTRAS_STATION: String = "stationSelected"
    const val BUNDLE_EXTRAS_STATION: String = "closest_station"
    const val FIRST_NAME: String = "first_name"
    const val LAST_NAME: String = "last_name"


    const val BART_LINE_01: String = "01(BART)"
    const val BART_LINE_01_OTHR: String = "1(BART)"
    const val BART_LINE_02: String = "02(BART)"
    const val BART_LINE_02_OTHR: String = "2(BART)"
    const val BART_LINE_03: String = "03(BART)"
    const val BART_LINE_03_OTHR: String = "3(BART)"
    const val BART_LINE_04: String = "04(BART)"
    const val BART_LINE_04_OTHR: String = "4(BART)"
    const val BART_LINE_05: String = "05(BART)"
    const val BART_LINE_05_OTHR: String = "5(BART)"
    const val BART_LINE_19: String = "19(BART)"
    const val BART_LINE_06: String = "06(BART)"
    const val BART_LINE_06_OTHR: String = "6(BART)"
    const val BART_LINE_07: String = "07(BART)"
    const val BART_LINE_07_OTHR: String = "7(BART)"
    const val BART_LINE_08: String = "08(BART)"
    const val BART_LINE_08_OTHR: String = "8(BART)"
    const val BART_LINE_09: String = "09(BART)"
    const val BART_LINE_09_OTHR: String = "9(BART)"
    const val BART_LINE_10: String = "10(BART)"
    const val BART_LINE_11: String = "11(BART)"
    const val BART_LINE_12: String = "12(BART)"
    const val BART_LINE_13: String = "13(BART)"
    const val BART_LINE_14: String = "14(BART)"

    /**
     * These are exact program code strings, so any comparison against them is case- and
     * spelling-sensitive.
     */
    const val PROGRAM_PERMIT_PARKING: String = "PERM"
    const val PROGRAM_PERMIT_EV_PARKING: String = "EV"
    const val PROGRAM_PERMIT_DAILY: String = "DAILY"
    const val PROGRAM_PERMIT_MONTHLY: String = "MONTHLY"
    const val PROGRAM_DAILY: String = "DLY"
    const val PROGRAM_CARPOOL: String = "CARP"
    const val PROGRAM_5_AM: String = "5AM"

    const val DATE_CACHING: String = "02/11/2019"

    /**
     * The values are not in declaration order (CML is 7 after LRA is 8), so compare by value and
     * never by position.
     */
    const val CBL = 2
    const val RRL = 3
    const val PBL = 5
    const val WTR = 6
    const val LRA = 8
    const val CML = 7

    /**
     * The ordinals follow declaration order (0, 1, 2), so reordering entries changes any
     * ordinal-based use.
     */
    enum class FeedbackType {
        TYPE_PLAN_TRIP, TYPE_APP_FEEDBACK, TYPE_ACCOUNT_DELETION
    }

}
