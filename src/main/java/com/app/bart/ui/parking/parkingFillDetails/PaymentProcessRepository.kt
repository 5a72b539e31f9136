/*
 * Wraps the parking, permit, waiting-list and Tap and Go endpoints in one repository. Each request
 * method reads the stored API token and builds a Retrofit call from the "parking_base_url" API. It
 * enqueues the call with its own callback object and returns a fresh MutableLiveData that the
 * callback holds, so each caller observes only its own request. Most methods first seed that
 * LiveData with NetworkResponse(2, null, ""). The class keeps no state beyond the instance from
 * getInstance. The two getCalendarListOfDisableDates overloads and splitByMonth are local date
 * helpers that turn availability data or date strings into calendar lists and month groups.
 */
package com.app.bart.ui.parking.parkingFillDetails

import com.app.bart.model.ApiResponse
import androidx.lifecycle.MutableLiveData
import com.app.bart.model.parking.RequestDeletePermit
import com.app.bart.model.parking.RequestEditPermit
import com.app.bart.model.parking.RequestJoinWaitingList
import com.app.bart.model.parking.ResponseCalendarAvailability
import com.app.bart.model.parking.ResponseHolidaysDisableDates
import com.app.bart.model.parking.ResponsePermitDates
import com.app.bart.model.parking.ResponsePermitReservation
import com.app.bart.model.parking.StallData
import com.app.bart.model.tapAndGo.SubscribeRequest
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.DateUtils
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.getToken
import com.auth0.android.result.UserProfile
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call

/**
 * The only stored state is the companion's instance, so any number of callers can share one
 * repository without coordination.
 */
class PaymentProcessRepository {
    companion object {
        @Volatile
        private var instance: PaymentProcessRepository? = null

        /**
         * Double-checked locking: the first null check avoids locking once the instance exists,
         * and the second check inside synchronized stops two threads that both saw null from each
         * creating an instance.
         */
        fun getInstance(): PaymentProcessRepository =
            instance ?: synchronized(this) {
                instance ?: PaymentProcessRepository().also { instance = it }
            }
    }

    /**
     * Setting value directly is a LiveData main-thread operation, so this and the other seeding
     * methods must be called from the main thread; later values come from the callback after
     * Retrofit finishes asynchronously.
     */
    fun checkPurseBalance(): MutableLiveData<NetworkResponse<*>> {
        val expiredTapAndGoData = MutableLiveData<NetworkResponse<*>>()
        // The LiveData holds this status-2 response, with no data and an empty message, until the
        // callback replaces it.
        expiredTapAndGoData.value = NetworkResponse(2, null, "")

        // The token is built by getToken from the stored PREF_API_TOKEN string, which falls back
        // to an empty string when no token has been saved.
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))

        val getPermitParkingStationsCall =
            RetrofitClient.getApi("parking_base_url").checkPurseBalance(token)

        getPermitParkingStationsCall.enqueue(CheckPurseBalanceCallback(expiredTapAndGoData))
        return expiredTapAndGoData
    }

    /**
     * The date string is passed to the status endpoint unchanged, with no formatting or validation
     * here.
     */
    fun checkStatusParking(date: String): MutableLiveData<NetworkResponse<*>> {
        val expiredTapAndGoData = MutableLiveData<NetworkResponse<*>>()
        expiredTapAndGoData.value = NetworkResponse(2, null, "")

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))

        val getParkingPriceCall =
            RetrofitClient.getApi("parking_base_url").getParkingStatusAuth(token, date)

        getParkingPriceCall.enqueue(CheckStatusParkingCallback(expiredTapAndGoData))

        return expiredTapAndGoData
    }

    /**
     * The station, permit type and date range go straight into the fees request, and the LiveData
     * is seeded before the call is queued.
     */
    fun getPermitFees(permitType: String, dateRange: String, stationNumber: String): MutableLiveData<NetworkResponse<*>> {

        val getPermitFees = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        getPermitFees.value = NetworkResponse(2, null, "")

        val getPermitFeesCall = RetrofitClient.getApi("parking_base_url")
                .getPermitsFees(token, stationNumber, permitType, dateRange)
        getPermitFeesCall.enqueue(PaymentProcessRepositoryGetPermitFeesCallback(getPermitFees))

        return getPermitFees
    }

    /**
     * Picks one of three station endpoints and returns a LiveData that has no seeded value.
     */
    fun getStations(programType: String, permitType: String?): MutableLiveData<NetworkResponse<*>> {

        val getStations = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))

        // The checks run in order: "PERM" with "MONTHLY" wins first; otherwise "EV" selects the EV
        // endpoint for any programType. For example, ("PERM", "EV") takes the EV branch, and
        // ("TEMP", null) falls through to the general endpoint.
        val getStationCall = if (programType == "PERM" && permitType == "MONTHLY")
            RetrofitClient.getApi("parking_base_url").getPermitParkingStations(token, "MONTHLY")
        else if (permitType == "EV")
            RetrofitClient.getApi("parking_base_url").getEVParkingStations(token, programType, permitType)
        else
            RetrofitClient.getApi("parking_base_url").getParkingStations(token, programType, permitType)

        getStationCall.enqueue(PaymentProcessRepositoryGetStationsCallback(getStations))

        return getStations
    }

    /**
     * The stall type and station number are both sent in the request, so the stalls that come back
     * depend on both.
     */
    fun getStationStalls(stationNumber: String, stallType: String): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getStationStalls = MutableLiveData<NetworkResponse<*>>()
        getStationStalls.value = NetworkResponse(2, null, "")

        val getStationStallsCall = RetrofitClient.getApi("parking_base_url").getStationStalls(token, stationNumber, stallType)
        getStationStallsCall.enqueue(PaymentProcessRepositoryGetStationStallsCallback(getStationStalls))

        return getStationStalls
    }

    /**
     * No value is set before the call is queued, so observers receive nothing until the callback
     * posts one.
     */
    fun getSavedCards(): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getStationStalls = MutableLiveData<NetworkResponse<*>>()

        val getSavedCardsCall = RetrofitClient.getApi("parking_base_url").getUserSavedCards(token)
        getSavedCardsCall.enqueue(PaymentProcessRepositoryGetSavedCardsCallback(getStationStalls))

        return getStationStalls
    }

    /**
     * stallData is not sent to the server; it goes only to the callback together with the
     * LiveData.
     */
    fun checkCarpoolId(carpoolId: String, stallData: StallData): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getCarpoolQRCode = MutableLiveData<NetworkResponse<*>>()
        getCarpoolQRCode.value = NetworkResponse(2, null, "")

        val checkCarpoolIdCall = RetrofitClient.getApi("parking_base_url").checkCarpoolId(token, carpoolId)
        checkCarpoolIdCall.enqueue(CheckCarpoolIdCallback(getCarpoolQRCode, stallData))

        return getCarpoolQRCode
    }

    /**
     * Both branches of the waitListId check build the same availability request, so the request is
     * the same whether or not waitListId is given.
     */
    fun getPermitAvailabilityCalendar(permitType: String, startDate: String, stationNumber: String, waitListId: String? = null): MutableLiveData<NetworkResponse<*>> {

        val getAvailabilityCalendar: Call<ApiResponse<ResponseCalendarAvailability>>
        val getAvailabilityCalendarData = MutableLiveData<NetworkResponse<*>>()

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        getAvailabilityCalendarData.value = NetworkResponse(2, null, "")

        if (waitListId == null || waitListId.isEmpty()) {
            getAvailabilityCalendar = RetrofitClient.getApi("parking_base_url").getPermitsAvailability(token, stationNumber, permitType, startDate)
        } else {
            getAvailabilityCalendar = RetrofitClient.getApi("parking_base_url").getPermitsAvailability(token, stationNumber, permitType, startDate)
        }

        // permitType, startDate and this repository are handed to the callback along with the
        // LiveData.
        getAvailabilityCalendar.enqueue(PaymentProcessRepositoryGetPermitAvailabilityCalendarCallback(getAvailabilityCalendarData, permitType, this, startDate))

        return getAvailabilityCalendarData
    }

    /**
     * Walks every day from data.startDate to data.endDate inclusive and looks each day up in
     * data.days by its "yyyy-MM-dd" key. Days that are missing or have no "available" count as 0
     * and are appended to the caller's own list, which the result also holds.
     */
    fun getCalendarListOfDisableDates(listDisableDates: ArrayList<Calendar>, data: ResponseCalendarAvailability?): ResponseHolidaysDisableDates {
        val listPrepaidLot = ArrayList<Calendar>()
        var dailyFee = "0.00"
        try {
            val dateFormatUtc = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // A null or badly formatted start or end date throws here, and the catch below returns
            // empty lists with fee "0.00".
            val d1: Date = dateFormatUtc.parse(data?.startDate)
            val d2: Date = dateFormatUtc.parse(data?.endDate)
            val calendar1 = Calendar.getInstance()
            calendar1.setTime(d1)
            val calendar2 = Calendar.getInstance()
            calendar2.setTime(d2)
            var startCalender = calendar1.time

            // Testing before-or-equal makes the end date inclusive. Both calendars come from dates
            // parsed with the same pattern, so they line up on the last day.
            while ((calendar1.before(calendar2) || calendar1.timeInMillis == calendar2.timeInMillis)) {
                val key = dateFormatUtc.format(startCalender.time)

                // Keys come from the same "yyyy-MM-dd" formatter used for parsing, so they must
                // match the server's day keys exactly or the day counts as unavailable.
                val jsonObject = data?.days?.getAsJsonObject(key)
                val available = jsonObject?.get("available")?.asLong ?: 0

                if (available == 0L) {
                    val datesCalendarArray = Calendar.getInstance()
                    datesCalendarArray.timeInMillis = startCalender.time
                    listDisableDates.add(datesCalendarArray)
                }

                val fee = jsonObject?.get("daily_fee")?.asString

                // a free day is collected as prepaid and leaves the last known fee unchanged
                if (fee == "0.00") {
                    val datesCalendarArray = Calendar.getInstance()
                    datesCalendarArray.timeInMillis = startCalender.time
                    listPrepaidLot.add(datesCalendarArray)
                } else {
                    // A null fee also lands here and resets dailyFee to "0.00". For example, fees
                    // "5.00", "0.00", null on three days give one prepaid day and a final dailyFee
                    // of "0.00".
                    dailyFee = fee ?: "0.00"
                }

                calendar1.add(Calendar.DATE, 1)
                startCalender = calendar1.time
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // maxSingleDayPermits falls back to 10 when data or that field is null. Any exception
        // inside the loop still returns the days gathered up to that point.
        return ResponseHolidaysDisableDates(listDisableDates, listPrepaidLot, dailyFee, data?.maxSingleDayPermits ?: 10)
    }

    /**
     * Disables every day from startDateActual through the last day of that month. For example, day
     * 28 of a 30-day month adds 3 entries. The prepaid list stays empty and the fee is always
     * "0.00".
     */
    fun getCalendarListOfDisableDates(listDisableDates: ArrayList<Calendar>, startDateActual: String): ResponseHolidaysDisableDates {
        val listPrepaidLot = ArrayList<Calendar>()
        try {
            val dateFormatUtc = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val d1: Date = dateFormatUtc.parse(startDateActual)
            val calendar1 = Calendar.getInstance()
            calendar1.setTime(d1)

            val calendar2 = Calendar.getInstance()
            calendar2.setTime(d1)
            // Moving calendar2 to the month's actual maximum day keeps the same time of day as
            // calendar1, so the equality test matches on the last day.
            calendar2[Calendar.DAY_OF_MONTH] = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH)
            var startCalender = calendar1.time

            // Each pass appends a new Calendar rather than reusing one, because the list keeps
            // every instance.
            while ((calendar1.before(calendar2) || calendar1.timeInMillis == calendar2.timeInMillis)) {
                val datesCalendarArray = Calendar.getInstance()
                datesCalendarArray.timeInMillis = startCalender.time
                listDisableDates.add(datesCalendarArray)

                calendar1.add(Calendar.DATE, 1)
                startCalender = calendar1.time
            }
            // If parsing fails, the catch falls through to the same result with whatever was added
            // to the caller's list before the exception.
            return ResponseHolidaysDisableDates(listDisableDates, listPrepaidLot,"0.00")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ResponseHolidaysDisableDates(listDisableDates, listPrepaidLot, "0.00")
    }

    /**
     * The repository itself is passed to the callback together with the seeded LiveData.
     */
    fun getActivePermits(permitType: String): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getActivePermits = MutableLiveData<NetworkResponse<*>>()

        getActivePermits.value = NetworkResponse(2, null, "")

        val getStationStalls = RetrofitClient.getApi("parking_base_url").getActivePermit(token, permitType)

        getStationStalls.enqueue(GetActivePermitsCallback(getActivePermits,this))

        return getActivePermits
    }

    /**
     * Works like getActivePermits but calls the expired-permit endpoint; parkingType is sent as
     * given.
     */
    fun getHistoryPermits(parkingType: String): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getActivePermits = MutableLiveData<NetworkResponse<*>>()

        getActivePermits.value = NetworkResponse(2, null, "")

        val getStationStallsCall = RetrofitClient.getApi("parking_base_url").getExpiredPermit(token, parkingType)
        getStationStallsCall.enqueue(PaymentProcessRepositoryGetHistoryPermitsCallback(getActivePermits,this))
        return getActivePermits
    }

    /**
     * The permit id goes into the request unchanged, and the seeded LiveData goes to the details
     * callback.
     */
    fun getPermitDetails(permitId: String): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getPermitDetails = MutableLiveData<NetworkResponse<*>>()
        getPermitDetails.value = NetworkResponse(2, null, "")
        val getStationStallsCall = RetrofitClient.getApi("parking_base_url").getPermitDetails(token, permitId)

        getStationStallsCall.enqueue(PaymentProcessRepositoryGetPermitDetailsCallback(getPermitDetails))

        return getPermitDetails
    }

    /**
     * requestDeletePermit may be null and is passed through to the delete request as it is.
     */
    fun deletePermit(permitId: String, requestDeletePermit: RequestDeletePermit?): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val deletePermitDetails = MutableLiveData<NetworkResponse<*>>()
        deletePermitDetails.value = NetworkResponse(2, null, "")

        val deletePermitCall = RetrofitClient.getApi("parking_base_url").deletePermitReservations(token, permitId, requestDeletePermit)
        deletePermitCall.enqueue(DeletePermitCallback(deletePermitDetails))

        return deletePermitDetails
    }

    /**
     * The permit id is taken from the reservation, with an empty fallback when the reservation or
     * its id is null. The reservation object also goes to the callback.
     */
    fun deletePreviewPermit(dataPermitReservation: ResponsePermitReservation?, dataDeleteIds: RequestDeletePermit): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getPermitDetails = MutableLiveData<NetworkResponse<*>>()
        getPermitDetails.value = NetworkResponse(2, null, "")

        val cancelPreviewCall = RetrofitClient.getApi("parking_base_url").cancelPreview(token, dataPermitReservation?.permitId ?: "", dataDeleteIds)
        cancelPreviewCall.enqueue(DeletePreviewPermitCallback(getPermitDetails,dataPermitReservation ))

        return getPermitDetails
    }

    fun editPermit(permitId: String, permitDate: String, requestEditPermit: RequestEditPermit): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val editPermitData = MutableLiveData<NetworkResponse<*>>()
        editPermitData.value = NetworkResponse(2, null, "")

        // A non-empty permitDate selects the date-specific licence edit. An empty one selects the
        // monthly permit edit, which takes no date.
        val editPermitCall = if (permitDate.isNotEmpty()) {
            RetrofitClient.getApi("parking_base_url").editLicenceOnPermit(token, permitId, permitDate, requestEditPermit)
        } else {
            RetrofitClient.getApi("parking_base_url").editLicenceOnMonthlyPermit(token, permitId, requestEditPermit)
        }

        editPermitCall.enqueue(EditPermitCallback(editPermitData))
        return editPermitData
    }

    /**
     * Only the token and requestJoinWaitingList go into the call.
     */
    fun joinWaitingList(ssoId: String, requestJoinWaitingList: RequestJoinWaitingList): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getStationStalls = MutableLiveData<NetworkResponse<*>>()
        getStationStalls.value = NetworkResponse(2, null, "")


        val editPermitCall = RetrofitClient.getApi("parking_base_url").joinWaitingList(token, requestJoinWaitingList)
        editPermitCall.enqueue(JoinWaitingListCallback(getStationStalls))


        return getStationStalls
    }

    /**
     * Takes no arguments beyond the stored token and returns the seeded LiveData for the
     * candidates callback.
     */
    fun getWaitingListCandidates(): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val activeParkingPermits = MutableLiveData<NetworkResponse<*>>()
        activeParkingPermits.value = NetworkResponse(2, null, "")

        val editPermitCall = RetrofitClient.getApi("parking_base_url").waitingListCandidates(token)
        editPermitCall.enqueue(PaymentProcessRepositoryGetWaitingListCandidatesCallback(activeParkingPermits))

        return activeParkingPermits
    }

    /**
     * wasMigrated chooses between two delete endpoints for the same permit id.
     */
    fun deleteMonthlyPermit(permitId: String, wasMigrated: Boolean): MutableLiveData<NetworkResponse<*>> {

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val getStationStalls = MutableLiveData<NetworkResponse<*>>()
        getStationStalls.value = NetworkResponse(2, null, "")

        // The call is typed Call<*> because the two delete endpoints below may return different
        // response types, and only enqueue is needed.
        val editPermitCall: Call<*>

        // Migrated permits send the JSON body {"was_migrated": true}; other permits go through the
        // delete overload that takes no body.
        if (wasMigrated) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("was_migrated", true)

            editPermitCall = RetrofitClient.getApi("parking_base_url").deletePermitReservationsMigrated(token, permitId, jsonObject)
        } else {
            editPermitCall = RetrofitClient.getApi("parking_base_url").deletePermitReservations(token, permitId)
        }

        editPermitCall.enqueue(DeleteMonthlyPermitCallback(getStationStalls))
        return getStationStalls
    }

    /**
     * Returns a LiveData with no seeded value; only the callback sets it.
     */
    fun updateTapAndGoSubscription(subscribeRequest: SubscribeRequest): MutableLiveData<NetworkResponse<*>> {
        val createSubscriptionData = MutableLiveData<NetworkResponse<*>>()

        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        // The user id comes from the profile saved under PREF_PROFILE_DATA, and the call fails on
        // the non-null assertion when no profile or id is stored.
        val profile : UserProfile? = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val userId = profile?.id
        // the encoded value is not used; the raw id is sent to the API
        URLEncoder.encode(userId, "UTF-8")
        val createSubscription = RetrofitClient.getApi("parking_base_url").updateTapAndGoSubscription(token, subscribeRequest, userId!!)

        createSubscription.enqueue(UpdateTapAndGoSubscriptionCallback(createSubscriptionData))

        return createSubscriptionData
    }

    /**
     * Acknowledges the given waiting-list entry; the id is sent as it is.
     */
    fun enrollWaitingList(waitingListId : String): MutableLiveData<NetworkResponse<*>> {
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))

        val editPermitData = MutableLiveData<NetworkResponse<*>>()
        editPermitData.value = NetworkResponse(2, null, "")

        val acknowledgeCall = RetrofitClient.getApi("parking_base_url").acknowledgeJoinedWaitingList(token, waitingListId)
        acknowledgeCall.enqueue(EnrollWaitingListCallback(editPermitData))

        return editPermitData
    }

    /**
     * Mirrors enrollWaitingList but calls the cancel endpoint, with its own callback and seeded
     * LiveData.
     */
    fun cancelWaitingList(waitingListId: String): MutableLiveData<NetworkResponse<*>> {
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))

        val editPermitData = MutableLiveData<NetworkResponse<*>>()
        editPermitData.value = NetworkResponse(2, null, "")

        val cancelCall = RetrofitClient.getApi("parking_base_url").cancelJoinedWaitingList(token, waitingListId)
        cancelCall.enqueue(CancelWaitingListCallback(editPermitData))

        return editPermitData
    }

    /**
     * Groups date strings (in the format "yyyy-MM-dd") by month and year, keeping the input order.
     *
     * A new group starts whenever a date falls in a different month or year than the previous one.
     *
     * @param dates List of date strings in the format "yyyy-MM-dd"; may be null.
     *
     * @return One [ResponsePermitDates] per group, holding the comma-separated days ("dd") of the group
     *         and the month ("MMM") of its first date.
     */

    fun splitByMonth(dates: List<String>?): ArrayList<ResponsePermitDates> {

        // Groups are built in two passes: first consecutive dates are bucketed by month and year,
        // then each bucket is turned into one result item.
        val listPermitDates: ArrayList<ResponsePermitDates> = ArrayList()
        var groupedList: MutableList<ArrayList<Date>> = ArrayList()
        var current: ArrayList<Date> = ArrayList()

        val calendar = Calendar.getInstance()

        // Starting the month at -1, which no Calendar month has, forces the first date to open a
        // new group. A null or empty list yields an empty result.
        var currentYear = 0
        var currentMonth = -1

        // Input order is kept and nothing is sorted, so three dates in one month, then one in
        // another month, then one back in the first give three groups.
        dates?.forEach { dateStr ->
            val date = DateUtils.getDateForPermitData(dateStr, "yyyy-MM-dd")
            // A date string that getDateForPermitData cannot turn into a Date fails on this
            // non-null assertion and stops the whole call.
            calendar.time = date!!

            // If the current date belongs to a new month/year, create a new sublist
            if (calendar[Calendar.YEAR] != currentYear || calendar[Calendar.MONTH] != currentMonth) {
                // A group is added to groupedList before its first date, and that date is added in
                // the same pass, so every group holds at least one date.
                current = ArrayList()
                groupedList.add(current)
                currentYear = calendar[Calendar.YEAR]
                currentMonth = calendar[Calendar.MONTH]
            }
            current.add(date)
        }

        // The loop variable hides the outer groupedList, and the inner dates hides the parameter,
        // so inside these loops both names refer to the current group and date.
        for (groupedList in groupedList.iterator()) {
            val listPermitDateItem = ResponsePermitDates()

            var dateObj = ""
            for (dates in groupedList.iterator()) {

                val str = DateUtils.getStringDateForPermitData(dates, "dd")
                if (dateObj.isNotEmpty()) {
                    dateObj += ", $str"
                } else {
                    // Days are joined as "dd" values with ", ". For example, days 3 and 15 become
                    // "03, 15". A null day string is skipped only while nothing has been collected
                    // yet.
                    dateObj = str ?: continue
                }
            }
            listPermitDateItem.dates = dateObj
            // Indexing the first element is valid because each group always holds at least one
            // date, and that first date gives the month label.
            listPermitDateItem.month = DateUtils.getStringDateForPermitData(groupedList[0], "MMM")
            listPermitDates.add(listPermitDateItem)
        }
        return listPermitDates
    }

}
