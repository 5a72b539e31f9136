/*
 * Top-level helpers used across screens for hiding the keyboard, showing messages and API errors,
 * checking connectivity and token expiry, building bearer headers, and working with stations,
 * numbers and dates. Error handling flows from the displayApiError overloads into showErrorAlert,
 * which shows the text in an AlertPaymentMethods sheet under the bundle key "error". Several
 * functions cast a Context to an activity type, so they expect an activity context. The extension
 * forms marked @JvmName delegate to the plain functions, keeping one implementation per check.
 */
package com.app.bart.utils

import android.app.Activity
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.app.bart.R
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.google.android.gms.maps.model.LatLng

import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

@JvmName("hideKeyboardOf")
fun hideKeyboard(context: Context) = context.hideKeyboard()

/**
 * Hides the soft keyboard using the window token of the activity's root content view; nothing
 * happens if that view is not found.
 */
fun Context.hideKeyboard() {
    (this as AppCompatActivity).findViewById<View>(android.R.id.content)?.apply {
        val inputMethodManager = this@hideKeyboard.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
    }
}

/**
 * Reparses a "yyyy-MM-dd" string and returns just its two-digit day of month; a string the parser
 * rejects returns an empty string.
 */
fun getDateOnlyFromString(strDate: String?): String {
    val formatInput = SimpleDateFormat("yyyy-MM-dd")
    val formatOutPut = SimpleDateFormat("dd")
    return try {
        val date = formatInput.parse(strDate)
        formatOutPut.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
        ""
    }
}

/**
 * Shows a cancelable dialog with the message and an OK button whose empty listener just lets the
 * dialog close; the dialog is skipped when the activity is finishing, and any failure in show is
 * printed.
 */
fun Context.showDialogMessage(message: String?) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(R.string.message)
    builder.setMessage(message)
    builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->

    }

    val alert = builder.create()
    alert.setCancelable(true)
    try {
        if (!(this as Activity).isFinishing)
            alert.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Extension Function to handle API Errors for Call classes
 */
fun FragmentActivity.displayApiError(errorBody: ResponseBody?) {
    // Reads the error body once and shows the first field found in the order message, description,
    // errorText, otherwise the generic server error; an empty or non-JSON body throws
    // JSONException here, which is printed without any alert.
    try {
        val jObjError = JSONObject(errorBody?.string() ?: "")
        when {
            jObjError.has("message") -> {
                val error = jObjError.getString("message")
                showErrorAlert(error)
            }
            jObjError.has("description") -> {
                val error = jObjError.getString("description")
                showErrorAlert(error)
            }
            jObjError.has("errorText") -> {
                val error = jObjError.getString("errorText")
                showErrorAlert(error)
            }
            else -> {
                val error =getString(R.string.server_error)
                showErrorAlert(error)
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}
/**
 * Uses the same key order plus detail, but returns the chosen text and shows it only when
 * isShowMsg is true; a message field returns at once without an alert, and unknown keys or
 * unparsable input fall back to the server_error string.
 */
fun FragmentActivity.displayApiError(errorBodyString: String?, isShowMsg: Boolean = true): String {
    var error = getString(R.string.server_error)
    try {
        val jObjError = JSONObject(errorBodyString ?: "")
        when {
            jObjError.has("message") -> {
                error = jObjError.getString("message")
                return error
            }
            jObjError.has("description") -> {
                error = jObjError.getString("description")
            }
            jObjError.has("errorText") -> {
                error = jObjError.getString("errorText")
            }
            jObjError.has("detail") -> {
                error = jObjError.getString("detail")
            }
        }
        if (isShowMsg)
            showErrorAlert(error)
    } catch (e: IOException) {
        e.printStackTrace()
        if (isShowMsg) {
            error = getString(R.string.server_error)
            showErrorAlert(error)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        if (isShowMsg) {
            error = getString(R.string.server_error)
            showErrorAlert(error)
        }
    }
    return error
}


fun isOnline(context: Context?): Boolean {

    val connectivityManager =
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // A non-interactive device counts as offline; otherwise API 29 and up needs the active network
    // to have a cellular, Wi-Fi or Ethernet transport, and older versions ask whether
    // activeNetworkInfo is connected.
    if (isInteractive(context)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (capabilities != null) {
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        return true
                    }

                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        return true
                    }

                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                        return true
                    }
                }
            } else return false
        } else {
            connectivityManager.activeNetworkInfo?.run {
                if (isConnected) return true
            }
        }
    } else {
        return false
    }

    return false
}

@JvmName("isOnlineExtension")
fun Context?.isOnline(): Boolean = isOnline(this)

@JvmName("isInteractiveExtension")
fun Context?.isInteractive(): Boolean = isInteractive(this)

fun isInteractive(context: Context?): Boolean {
    // Returns false when no PowerManager comes back.
    val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager?
    return powerManager?.isInteractive ?: false
}

/**
 * Picks a uniform value inside the inclusive range, e.g. 3..7 gives nextInt(5) in 0 to 4, plus 3,
 * so 3 to 7.
 */
fun ClosedRange<Int>.random() =
    Random().nextInt((endInclusive + 1) - start) + start

fun compareExpiry(): Boolean {
    // The stored expiry length is scaled by 1000 and compared, less a 10-second margin, with the
    // time since PREF_EXPIRE_AT; e.g. a stored 3600 gives 3,590,000 ms, so a token set 1,000,000
    // ms ago still returns true.
    val tokenExpireMillis = PrefsManager.get().getLong("PREF_EXPIRE_MILLIS", 82800L) * 1000
    val tokenExpireAtMillis = PrefsManager.get().getLong("PREF_EXPIRE_AT", 0)

    val difference = (System.currentTimeMillis() - tokenExpireAtMillis)
    return difference < tokenExpireMillis - 10000
}


/**
 * Prefixes the token with lowercase "bearer " for an authorization value.
 */
fun getToken(token: String) = "bearer $token"

@JvmName("getTokenExtension")
fun String.getToken() = getToken(this)

val String.token: String
    @JvmName("tokenExtension") get() = getToken(this)


/**
 * Returns a copy, holding only some fields, of the station nearest to the current location, or
 * null for an empty list or when no station has usable coordinates; a null location is measured
 * from 0,0.
 */
fun getClosestStation(latLngCurrent: LatLng?, listStations: ArrayList<StationResponse>): StationResponse? {
    var closestStationResponse: StationResponse? = null

    if (listStations.isEmpty()) {
        return closestStationResponse
    }
    // Create locations objects with lat/long from current location and a destination
    val myPosition = Location("pointA")
    val point = Location("pointB")

    point.latitude = latLngCurrent?.latitude ?: 0.0
    point.longitude = latLngCurrent?.longitude ?: 0.0

    // This filtered list shadows the parameter, and stations also need non-empty coordinate
    // strings below. A distance of -1 marks that none has been measured yet, so the first valid
    // station always wins the first comparison.
    val listStations = listStations.filter { it.gtfs_latitude != null && it.gtfs_longitude != null }
    var distance = -1F
    listStations.forEach {
        if (!it.gtfs_latitude.isNullOrEmpty()&&
            !it.gtfs_longitude.isNullOrEmpty()) {
            myPosition.latitude = it.gtfs_latitude?.toDouble() ?: 0.0
            myPosition.longitude = it.gtfs_longitude?.toDouble() ?: 0.0
            val curDistance = myPosition.distanceTo(point).toFloat()
            if (distance == -1F || curDistance < distance) {
                distance = curDistance
                closestStationResponse =
                    StationResponse(
                        station_code = it.station_code,
                        gtfs_latitude = it.gtfs_latitude,
                        gtfs_longitude = it.gtfs_longitude,
                        name = it.name,
                        daily_fee = it.daily_fee,
                        purse_fee = it.purse_fee,
                        purse_discount_amount = it.purse_discount_amount,
                    )
            }
        }
    }
    return closestStationResponse
}

fun FragmentActivity.showErrorAlert(error:String){
    val bottomSheetFragment = AlertPaymentMethods()
    val bundle = Bundle()
    bundle.putString("error",error)
    bottomSheetFragment.arguments = bundle
    // The class's canonical name serves as the fragment tag.
    bottomSheetFragment.show(supportFragmentManager, AlertPaymentMethods::class.java.canonicalName)
}

/**
 * Keeps stations whose abbr equals any entry of fooApiList, preserving the receiver's order and
 * checking each station against the whole list.
 */
fun List<StationResponse>.filterCustom(fooApiList: List<String>): List<StationResponse> {
    return this.filter { originItem ->
        fooApiList.any { secondItem ->
            (secondItem == originItem.abbr
                    )
        }
    }
}

fun Float.roundTo (decimalPlaces: Int): Float {
    // Locale.ENGLISH forces a dot separator so toFloat can parse the result, e.g.
    // 3.14159f.roundTo(2) formats "3.14" and returns 3.14f.
    return String.format(Locale.ENGLISH, "%.${decimalPlaces}f", this).toFloat()
}

/**
 * True when this date is at or before the midnight that starts today in the device time zone, so
 * any earlier day, and midnight itself, counts as past.
 */
fun Date.isPastDay(): Boolean {
    val c = Calendar.getInstance(Locale.US)
    c.set(Calendar.SECOND, 0)
    c.set(Calendar.MINUTE, 0)
    c.set(Calendar.HOUR_OF_DAY, 0)
    c.set(Calendar.MILLISECOND, 0)
    c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR))
    c.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH))
    c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
    return this.time <= c.timeInMillis
}
