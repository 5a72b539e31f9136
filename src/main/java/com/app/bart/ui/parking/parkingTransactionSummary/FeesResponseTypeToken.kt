/*
 * Captures the full ResponseFeesPermitParking type as a TypeToken for Gson deserialization.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import com.app.bart.model.parking.ResponseFeesPermitParking
import com.google.gson.reflect.TypeToken

class FeesResponseTypeToken internal constructor(): TypeToken<ResponseFeesPermitParking>()
