/*
 * Holds the selections of the parking permit flow and gives each backend operation its own
 * MediatorLiveData, filled through PaymentProcessRepository. Screens write choices such as
 * station, program type, permit type and wait-list id into the event fields, then call a request
 * method. That method reads those fields when it is called, fills in defaults for empty ones, and
 * attaches the repository's LiveData as a source of the matching mediator. Most request methods
 * first call compareExpiry(). When it returns false, they skip the repository and attach a local
 * LiveData that already holds a NetworkResponse built from 5, a label or the caller's argument,
 * and an empty string.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.databinding.ObservableField
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.bart.model.parking.RequestDeletePermit
import com.app.bart.model.parking.RequestEditPermit
import com.app.bart.model.parking.RequestJoinWaitingList
import com.app.bart.model.parking.ResponsePermitDates
import com.app.bart.model.parking.ResponsePermitReservation
import com.app.bart.model.parking.SavedCard
import com.app.bart.model.parking.StallData
import com.app.bart.model.tapAndGo.SubscribeRequest
import com.app.bart.utils.DateUtils
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent
import com.app.bart.utils.compareExpiry

import java.util.Calendar

/**
 * The repository comes through the constructor, so this ViewModel needs a factory that can pass it
 * in. The default no-argument ViewModelProvider factory cannot build it.
 */
class PaymentProcessViewModel(private val paymentProcessRepository: PaymentProcessRepository) : ViewModel() {
    /**
     * Selection state read by the request methods: selectedStation, selectedProgramType,
     * selectedPermitTypeType and waitListId feed the station, stall, availability and fee calls.
     * Set them before calling those methods, because a null value falls back to the default
     * written at each call site.
     */
    val selectedStation = SingleLiveEvent<String>()
    val dailyPermitPrice = SingleLiveEvent<String>()
    val selectedProgramType = SingleLiveEvent<String>()
    val waitListId = SingleLiveEvent<String>()
    val configTime = SingleLiveEvent<String>()
    val selectedPermitTypeType = SingleLiveEvent<String>()
    val selectedDateRange = SingleLiveEvent<String>()
    val selectedDateWithMonthsRange = SingleLiveEvent<ArrayList<ResponsePermitDates>>()
    /**
     * Data-binding holders for the chosen payment method, saved card and licence number. They are
     * read with get() and can be observed by bound layouts.
     */
    val selectedPaymentMethod= ObservableField<String>()
    val selectedPaymentMethodSecondary= ObservableField<SavedCard>()
    val selectedLicenceNumber= ObservableField<String>()

    /**
     * One mediator per operation; screens observe these, and each request method adds a source to
     * the matching one. addSource does not remove earlier sources, so sources from earlier calls
     * stay attached and can still push values here while the mediator has active observers.
     */
    var stallsMutableLiveData = MediatorLiveData<NetworkResponse<*>>()
    var stationsMutableLiveData = MediatorLiveData<NetworkResponse<*>>()
    var displayStationsMutableLiveData = MediatorLiveData<NetworkResponse<*>>()
    var savedCardsLiveData = MediatorLiveData<NetworkResponse<*>>()
    var checkCarpoolId = MediatorLiveData<NetworkResponse<*>>()
    var permitFeesLiveData = MediatorLiveData<NetworkResponse<*>>()
    var permitCalendarAvailability =
        MediatorLiveData<NetworkResponse<*>>()
    var permitsActive = MediatorLiveData<NetworkResponse<*>>()
    var permitsHistory = MediatorLiveData<NetworkResponse<*>>()
    var permitsDetails = MediatorLiveData<NetworkResponse<*>>()
    var deletePermitLiveData = MediatorLiveData<NetworkResponse<*>>()
    var deletePreviewPermitLiveData = MediatorLiveData<NetworkResponse<*>>()
    var deleteAllPermitLiveData = MediatorLiveData<NetworkResponse<*>>()
    var tapAndGoSubscription = MediatorLiveData<NetworkResponse<*>>()
    var editPermitLiveData = MediatorLiveData<NetworkResponse<*>>()
    var parkingStatusLiveData = MediatorLiveData<NetworkResponse<*>>()
    var joinWaitingListLiveData =
        MediatorLiveData<NetworkResponse<*>>()
    var enrollWaitingListLiveData =
        MediatorLiveData<NetworkResponse<*>>()
    var cancelWaitingListLiveData =
        MediatorLiveData<NetworkResponse<*>>()
    var waitingListCandidatesLiveData =
        MediatorLiveData<NetworkResponse<*>>()
    var purseBalance = MediatorLiveData<NetworkResponse<*>>()

    /**
     * There is no compareExpiry() check here, so this always asks the repository, and its result
     * passes to purseBalance unchanged.
     */
    fun checkPurseBalance() {
        purseBalance.addSource(
            paymentProcessRepository.checkPurseBalance(),
            purseBalance::setValue
        )
    }

    /**
     * The date is the current moment from Calendar.getInstance(), formatted by DateUtils for the
     * trip API. Each call therefore asks about status at the time the call is made.
     */
    fun checkParkingStatus() {
        parkingStatusLiveData.addSource(
            paymentProcessRepository.checkStatusParking(
                DateUtils.getFormattedDateForTripApi(Calendar.getInstance())
            ), parkingStatusLiveData::setValue
        )
    }

    /**
     * The program type defaults to "5AM" when unset, but the permit type is passed as it stands
     * and may be null. When compareExpiry() returns false, the repository is not called at all.
     */
    fun getStations() {
        if (compareExpiry()) {
            stationsMutableLiveData.addSource(
                paymentProcessRepository.getStations(
                    selectedProgramType.value ?: "5AM",
                    selectedPermitTypeType.value
                ), stationsMutableLiveData::setValue
            )
        } else {
            // Built locally with its value already set, so once it is added as a source, the
            // mediator gets that value as soon as it has an active observer. The same shape
            // repeats in every else branch below.
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "StationsApi",
                ""
            )
            stationsMutableLiveData.addSource(mockData, stationsMutableLiveData::setValue)
        }
    }

    /**
     * Always asks for "PERM" stations, with "MONTHLY" as the default type: getDisplayStations()
     * sends ("PERM", "MONTHLY") and getDisplayStations("DAILY") sends ("PERM", "DAILY"). Results
     * go to their own mediator, apart from getStations.
     */
    fun getDisplayStations(permitType: String? = null) {
        if (compareExpiry()) {
            displayStationsMutableLiveData.addSource(
                paymentProcessRepository.getStations(
                    "PERM", permitType ?: "MONTHLY"
                ), displayStationsMutableLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "StationsApiPermit",
                ""
            )
            displayStationsMutableLiveData.addSource(mockData, displayStationsMutableLiveData::setValue)
        }
    }

    /**
     * Sends an empty string when no station is selected, and the program type defaults to "5AM" as
     * in getStations.
     */
    fun getStationStalls() {
        if (compareExpiry()) {
            stallsMutableLiveData.addSource(
                paymentProcessRepository.getStationStalls(
                    selectedStation.value ?: "",
                    selectedProgramType.value ?: "5AM"
                ), stallsMutableLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "StallData", ""
            )
            stallsMutableLiveData.addSource(mockData, stallsMutableLiveData::setValue)
        }
    }

    /**
     * Saved cards need no selection state; the else branch carries only the label "SavedCards".
     */
    fun getSavedCards() {
        if (compareExpiry()) {
            savedCardsLiveData.addSource(
                paymentProcessRepository.getSavedCards(),
                savedCardsLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "SavedCards", ""
            )
            savedCardsLiveData.addSource(mockData, savedCardsLiveData::setValue)
        }
    }

    /**
     * In the else branch the second argument is null rather than a label or the request data.
     */
    fun checkCarpoolID(carpoolId: String, stallData: StallData) {
        if (compareExpiry()) {
            checkCarpoolId.addSource(
                paymentProcessRepository.checkCarpoolId(carpoolId, stallData),
                checkCarpoolId::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                null, ""
            )
            checkCarpoolId.addSource(mockData, checkCarpoolId::setValue)
        }
    }

    /**
     * With no permit type, station or wait-list id set, the repository receives ("DAILY",
     * startDate, "", ""), so only startDate comes from the caller.
     */
    fun getPermitAvailability(startDate: String) {
        if (compareExpiry()) {
            permitCalendarAvailability.addSource(
                paymentProcessRepository.getPermitAvailabilityCalendar(
                    selectedPermitTypeType.value ?: "DAILY",
                    startDate, selectedStation.value ?: "", waitListId.value ?: ""
                ), permitCalendarAvailability::setValue
            )
        } else {
            // The second argument joins "Start Date:" with the date, so startDate "S" yields
            // "Start Date:S".
            val mockData =
                MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "Start Date:" + startDate, ""
            )
            permitCalendarAvailability.addSource(mockData, permitCalendarAvailability::setValue)
        }
    }

    /**
     * Unlike the availability call, no wait-list id is sent. The permit type defaults to "DAILY"
     * and the station to an empty string.
     */
    fun getPermitFees(dateRange: String) {
        if (compareExpiry()) {
            permitFeesLiveData.addSource(
                paymentProcessRepository.getPermitFees(
                    selectedPermitTypeType.value ?: "DAILY",
                    dateRange, selectedStation.value ?: ""
                ), permitFeesLiveData::setValue
            )
        } else {
            // The label is "range:" followed by the date range, so dateRange "R" yields "range:R".
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "range:" + dateRange, ""
            )
            permitFeesLiveData.addSource(mockData, permitFeesLiveData::setValue)
        }
    }

    /**
     * permitType is passed straight through with no default, unlike the selection-based calls
     * above.
     */
    fun getActivePermits(permitType: String) {
        if (compareExpiry()) {
            permitsActive.addSource(
                paymentProcessRepository.getActivePermits(permitType),
                permitsActive::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "ActivePermits", ""
            )
            permitsActive.addSource(mockData, permitsActive::setValue)
        }
    }

    /**
     * Takes no arguments and reads no selection fields; results go to
     * waitingListCandidatesLiveData.
     */
    fun getWaitingListCandidates() {
        if (compareExpiry()) {
            waitingListCandidatesLiveData.addSource(
                paymentProcessRepository.getWaitingListCandidates(),
                waitingListCandidatesLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "WaitingList", ""
            )
            waitingListCandidatesLiveData.addSource(mockData, waitingListCandidatesLiveData::setValue)
        }
    }

    /**
     * Uses the repository's history call, and its results land in permitsHistory.
     */
    fun getExpiredPermits(parkingType: String) {
        if (compareExpiry()) {
            permitsHistory.addSource(
                paymentProcessRepository.getHistoryPermits(parkingType),
                permitsHistory::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "HistoryPermits", ""
            )
            permitsHistory.addSource(mockData, permitsHistory::setValue)
        }
    }

    /**
     * Looks up one permit by its id; details go to permitsDetails, apart from the active and
     * history lists.
     */
    fun getPermitDetails(permitId: String) {
        if (compareExpiry()) {
            permitsDetails.addSource(
                paymentProcessRepository.getPermitDetails(permitId),
                permitsDetails::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                "PermitDetails", ""
            )
            permitsDetails.addSource(mockData, permitsDetails::setValue)
        }
    }

    /**
     * deletePermit and deleteAllPermit make the same repository deletePermit call with the same
     * arguments. They differ only in which mediator gets the result and in the else-branch
     * payload: the request object here, true there.
     */
    fun deletePermit(permitId: String, requestDeletePermit: RequestDeletePermit?) {
        if (compareExpiry()) {
            deletePermitLiveData.addSource(
                paymentProcessRepository.deletePermit(permitId, requestDeletePermit),
                deletePermitLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                requestDeletePermit, ""
            )
            deletePermitLiveData.addSource(mockData, deletePermitLiveData::setValue)
        }
    }

    /**
     * The request may be null and is passed on as it is.
     */
    fun deleteAllPermit(permitId: String, requestDeletePermit: RequestDeletePermit?) {
        if (compareExpiry()) {
            deleteAllPermitLiveData.addSource(
                paymentProcessRepository.deletePermit(permitId, requestDeletePermit),
                deleteAllPermitLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                true, ""
            )
            deleteAllPermitLiveData.addSource(mockData, deleteAllPermitLiveData::setValue)
        }
    }

    /**
     * The parameter named permitId is a nullable ResponsePermitReservation. It goes to the
     * repository together with the ids to delete, and in the else branch it becomes the payload.
     */
    fun deletePreviewPermit(permitId: ResponsePermitReservation?, dataDeleteIds: RequestDeletePermit) {
        if (compareExpiry()) {
            deletePreviewPermitLiveData.addSource(
                paymentProcessRepository.deletePreviewPermit(permitId, dataDeleteIds),
                deletePreviewPermitLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                permitId, ""
            )
            deletePreviewPermitLiveData.addSource(mockData, deletePreviewPermitLiveData::setValue)
        }
    }

    /**
     * Shares deleteAllPermitLiveData with deleteAllPermit, so an observer of that mediator gets
     * results from both methods and cannot tell them apart from the mediator alone.
     */
    fun deleteMonthlyPermit(permitId: String, wasMigrated: Boolean) {
        if (compareExpiry()) {
            deleteAllPermitLiveData.addSource(
                paymentProcessRepository.deleteMonthlyPermit(permitId, wasMigrated),
                deleteAllPermitLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                permitId, ""
            )
            deleteAllPermitLiveData.addSource(mockData, deleteAllPermitLiveData::setValue)
        }
    }

    /**
     * The else branch returns the subscribe request itself as the payload.
     */
    fun updateTapAndGoSubscription(subscribeRequest: SubscribeRequest) {
        if (compareExpiry()) {
            tapAndGoSubscription.addSource(
                paymentProcessRepository.updateTapAndGoSubscription(subscribeRequest),
                tapAndGoSubscription::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                subscribeRequest, ""
            )
            tapAndGoSubscription.addSource(mockData, tapAndGoSubscription::setValue)
        }
    }

    /**
     * The repository takes permitDate before the request object, the reverse of this method's own
     * parameter order.
     */
    fun editPermit(
        permitId: String,
        requestEditPermit: RequestEditPermit,
        permitDate: String
    ) {
        if (compareExpiry()) {
            editPermitLiveData.addSource(
                paymentProcessRepository.editPermit(permitId, permitDate, requestEditPermit),
                editPermitLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                requestEditPermit, ""
            )
            editPermitLiveData.addSource(mockData, editPermitLiveData::setValue)
        }

    }

    /**
     * ssoId goes only to the repository call; the else branch carries the request object instead.
     */
    fun joinWaitingList(ssoId: String, requestJoinWaitingList: RequestJoinWaitingList) {
        if (compareExpiry()) {
            joinWaitingListLiveData.addSource(
                paymentProcessRepository.joinWaitingList(ssoId, requestJoinWaitingList),
                joinWaitingListLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                requestJoinWaitingList, ""
            )
            joinWaitingListLiveData.addSource(mockData, joinWaitingListLiveData::setValue)
        }
    }

    /**
     * Calls the repository's enrollWaitingList and posts to enrollWaitingListLiveData; the else
     * branch carries waitingId.
     */
    fun reenrollWaitingList(waitingId: String) {
        if (compareExpiry()) {
            enrollWaitingListLiveData.addSource(
                paymentProcessRepository.enrollWaitingList(waitingId),
                enrollWaitingListLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                waitingId, ""
            )
            enrollWaitingListLiveData.addSource(mockData, enrollWaitingListLiveData::setValue)
        }

    }

    /**
     * Same shape as reenrollWaitingList, but with its own mediator, so cancel and re-enroll
     * results reach separate observers.
     */
    fun cancelWaitingList(waitingId: String) {
        if (compareExpiry()) {
            cancelWaitingListLiveData.addSource(
                paymentProcessRepository.cancelWaitingList(waitingId),
                cancelWaitingListLiveData::setValue
            )
        } else {
            val mockData = MutableLiveData<NetworkResponse<*>>()
            mockData.value = NetworkResponse(
                5,
                waitingId, ""
            )
            cancelWaitingListLiveData.addSource(mockData, cancelWaitingListLiveData::setValue)
        }

    }

    /**
     * Returns the repository's splitByMonth result directly, with no compareExpiry() check and no
     * LiveData wiring. The caller receives whatever that call returns.
     */
    fun getDaysWithMonthSplit(listDates: ArrayList<String>) =
        paymentProcessRepository.splitByMonth(listDates)
}
