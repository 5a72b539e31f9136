/*
 * Hosts the payment-process screen: on first creation it reads parking-purchase extras from the
 * launching intent and puts a PaymentProcessFragment into R.id.container. Whether the "isNew"
 * extra exists decides which newInstance overload is used. One passes the isNew flag, and the
 * other passes a violation message in its place. Before any of this, attachBaseContext wraps the
 * context in the language saved in preferences, so the screen is built in that language.
 */
package com.app.bart.ui.parking.parkingFillDetails

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.app.bart.R
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager

class ParkingProcessActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_process)

        // Only builds the fragment on a fresh start; after recreation the fragment manager
        // restores the existing one, and replacing it here would discard its state.
        if (savedInstanceState == null) {
            val fragment: PaymentProcessFragment?
            if (intent.hasExtra("isNew")) {
                val isNew = intent.getBooleanExtra("isNew", true)
                val typeParking = intent.getStringExtra("TYPE_PARKING")
                // A missing dataClipper key becomes an empty string, while a key stored with a
                // null value still yields null.
                val dataClipper: String? = if (intent.hasExtra("dataClipper")) {
                    intent.getStringExtra("dataClipper")
                } else
                    ""
                val pursePrice = intent.getStringExtra("ARG_PURSE_BALANCE")
                val pruseId = intent.getStringExtra("ARG_PURSE_ID")
                val isStationFilled = intent.getBooleanExtra("isStationFilled",false)
                val stationId: String? = intent.getStringExtra("ARG_STATION_CODE")
                        val waitingListId =
                            intent.getStringExtra("waitingListId")
                // A missing purchase-again station code becomes an empty string, so the fragment
                // always gets a non-null value for it.
                val stationCodePurchaseAgain =
                    intent.getStringExtra("ARG_STATION_CODE_PURCHASE_AGAIN")
                        ?: ""
                fragment = PaymentProcessFragment.newInstance(
                    isNew,
                    typeParking,
                    dataClipper,
                    pursePrice,
                    pruseId,
                    isStationFilled,
                    stationId,
                    waitingListId,
                    stationCodePurchaseAgain
                )
            } else {
                // Without isNew, the fragment gets violationMsg instead of the flag; the other
                // extras are read the same way as above.
                val typeParking = intent.getStringExtra("TYPE_PARKING")
                val dataClipper: String? = if (intent.hasExtra("dataClipper")) {
                    intent.getStringExtra("dataClipper")
                } else
                    ""
                val priceStr = intent.getStringExtra("ARG_PURSE_BALANCE")
                val pruseId = intent.getStringExtra("ARG_PURSE_ID")
                val violationMsg = intent.getStringExtra("violationMsg")
                val isStationFilled = intent.getBooleanExtra("isStationFilled",false)
                val stationId :String? = intent.getStringExtra("ARG_STATION_CODE")
                val waitingListId =
                        intent.getStringExtra("waitingListId")
                val stationCodePurchaseAgain :String =
                    intent.getStringExtra("ARG_STATION_CODE_PURCHASE_AGAIN")
                        ?: ""
                fragment = PaymentProcessFragment.newInstance(
                    typeParking,
                    dataClipper,
                    priceStr,
                    pruseId,
                    violationMsg,
                    isStationFilled,
                    stationId,
                    waitingListId,
                    stationCodePurchaseAgain
                )
            }
            // Lets the transaction go through even if the activity state was already saved, though
            // it would then be missing after a later restore.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
                .commitAllowingStateLoss()
        }

    }

    /**
     * Runs before onCreate, so layouts and strings resolve in the stored language.
     */
    override fun attachBaseContext(newBase: Context) {
        // Falls back to "en" when no language code has been saved.
        val lang=   PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        val changedLocalizationContext =
            LocaleHelper.onAttach(newBase, lang)
        super.attachBaseContext(changedLocalizationContext)
    }

}
