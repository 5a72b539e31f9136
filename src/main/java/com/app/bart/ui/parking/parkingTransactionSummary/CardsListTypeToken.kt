/*
 * Captures the generic ArrayList<SavedCard> type so Gson can deserialize card lists.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import com.app.bart.model.parking.SavedCard
import com.google.gson.reflect.TypeToken

class CardsListTypeToken internal constructor(): TypeToken<ArrayList<SavedCard>>()
