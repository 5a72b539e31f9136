/*
 * Declares, as a Retrofit interface, every HTTP call the app makes: station and stall data, permit
 * and daily parking reservations and cancellations, purse and card payments, waitlists, license
 * plates, notifications, rewards and surveys, transit schedule and estimate queries, trip and
 * location search, and account actions. Retrofit turns each annotated function into a request from
 * its verb, relative path, headers, query, form fields or JSON body. Most functions take the
 * Authorization value as an argument, so each caller supplies it per call. Suspend functions
 * return the decoded body and throw on a non-2xx status. Functions returning Call do nothing until
 * the caller runs execute or enqueue, and each Call instance runs only once.
 */
package com.app.bart.network

import com.app.bart.model.ApiResponse
import com.app.bart.model.CommonModelResponse
import com.app.bart.model.advisory.AdvisoryResponse
import com.app.bart.model.bartRewards.RequestMetropiaUserUpdate
import com.app.bart.model.bartRewards.history.History
import com.app.bart.model.bartRewards.offers.CampaignDataItem
import com.app.bart.model.bartRewards.offers.Offers
import com.app.bart.model.bartRewards.offers.PointValues
import com.app.bart.model.bartRewards.offers.Survey
import com.app.bart.model.bartRewards.redeem.GiftCard
import com.app.bart.model.escalatorInfo.EscalatorReponse
import com.app.bart.model.fare.FareResponse
import com.app.bart.model.loginSignUp.RequestSignUp
import com.app.bart.model.notification.RequestNotificationData
import com.app.bart.model.notification.ResponseNotificationLogs
import com.app.bart.model.parking.LicencePlateRequest
import com.app.bart.model.parking.RequestDeletePermit
import com.app.bart.model.parking.RequestEditPermit
import com.app.bart.model.parking.RequestEmployeeId
import com.app.bart.model.parking.RequestJoinWaitingList
import com.app.bart.model.parking.RequestNewParking
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.RequestReceipt
import com.app.bart.model.parking.RequestRegisterPermitHolder
import com.app.bart.model.parking.ResponseCalendarAvailability
import com.app.bart.model.parking.ResponseFeesPermitParking
import com.app.bart.model.parking.ResponseParkingPayment
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.model.parking.ResponsePermitDetails
import com.app.bart.model.parking.ResponsePreviewCancel
import com.app.bart.model.parking.ResponseProfile
import com.app.bart.model.parking.ResponsePurseBalance
import com.app.bart.model.parking.ResponseReserveParking
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.ResponseTransactionHistory
import com.app.bart.model.parking.ResponseWaitingList
import com.app.bart.model.parking.UserCarpoolResponse
import com.app.bart.model.parking.VechileInfoForLicence
import com.app.bart.model.realTimeEstimate.RealTimeEstimateResponse
import com.app.bart.model.routes.RoutesResponse
import com.app.bart.model.scheduleRoute.RouteScheduleResponse
import com.app.bart.model.scheduleStation.ScheduleStationResponse
import com.app.bart.model.station.StationParking
import com.app.bart.model.station.StationStall
import com.app.bart.model.stationDetails.StationNew
import com.app.bart.model.stationDetails.StationResponse
import com.app.bart.model.tapAndGo.PurchaseRequest
import com.app.bart.model.tapAndGo.PurchaseResponse
import com.app.bart.model.tapAndGo.SubscribeRequest
import com.app.bart.model.tripLocationSearch.LocationResponse
import com.app.bart.model.tripPlanner.TripResponse
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Paths without a leading slash resolve under the base URL's path, while paths starting with /
 * replace that path. With a base path ending in api/, "stations" becomes api/stations, but
 * "/purse/{id}/refill" becomes purse/{id}/refill at the host root.
 */
interface BartApi {

    /**
     * Sends no Authorization header, so it can be called without a credential. Because it is
     * suspend, an error status arrives as a thrown exception rather than as a Response.
     */
    @GET("stations")
    suspend fun getStationsWithoutAuth(): ApiResponse<ArrayList<StationParking>>

    /**
     * The program type goes out as a path segment here. getTapNGoStations and getParkingStations
     * send it as the program_type query instead.
     */
    @GET("stations/{program_type}")
    suspend fun getParkingStationsWithoutAuth(
        @Path("program_type") programType: String
    ): ApiResponse<ArrayList<StationParking>>

    @GET("stations/{type}")
    fun getEVParkingStations(
        @Header("Authorization") auth: String,
        @Path("type") programType: String,
        @Query("permit_type") permitType: String?
    ): Call<ApiResponse<ArrayList<StationParking>>>

    @GET("stations")
    fun getTapNGoStations(
        @Header("Authorization") auth: String,
        @Query("program_type") programType: String
    ): Call<ApiResponse<ArrayList<StationParking>>>

    /**
     * The same null rule applies: programType "x" with a null permitType produces
     * stations?program_type=x.
     */
    @GET("stations")
    fun getParkingStations(
        @Header("Authorization") auth: String,
        @Query("program_type") programType: String,
        @Query("permit_type") permitType: String?
    ): Call<ApiResponse<ArrayList<StationParking>>>

    /**
     * Path values are percent-encoded, so a stall type containing "/" is sent as %2F rather than
     * as an extra path segment.
     */
    @GET("stations/{station_number}/{stall_type}/fee")
    fun getStationStalls(
        @Header("Authorization") auth: String,
        @Path("station_number") stationNumber: String,
        @Path("stall_type") stallType: String
    ): Call<ApiResponse<StationStall>>

    /**
     * The argument named firstDateOfMonth is sent as start_date. Its format is whatever the caller
     * builds, and nothing here checks it.
     */
    @GET("permits/{station_code}/{permit_type}/availability")
    fun getPermitsAvailability(
        @Header("Authorization") auth: String,
        @Path("station_code") stationNumber: String,
        @Path("permit_type") permitType: String,
        @Query("start_date") firstDateOfMonth: String
    ): Call<ApiResponse<ResponseCalendarAvailability>>

    @GET("stationPermitFees/{program_type}")
    fun getPermitParkingStations(
        @Header("Authorization") auth: String,
        @Path("program_type") programType: String
    ): Call<ApiResponse<ArrayList<StationParking>>>

    @GET("permits/{station_code}/{permit_type}/fees")
    fun getPermitsFees(
        @Header("Authorization") auth: String,
        @Path("station_code") stationNumber: String,
        @Path("permit_type") permitType: String,
        @Query("date_range") dateRange: String
    ): Call<ApiResponse<ResponseFeesPermitParking>>

    @POST("permits")
    fun reservePermitParking(
        @Header("Authorization") auth: String,
        @Body requestReserve: RequestNewParking
    ): Call<ApiResponse<ResponseReserveParking>>

    /**
     * expired defaults to true, so a Kotlin call that omits it asks for expired=true.
     * getActivePermit calls the same endpoint with a default of false. Either default can be
     * overridden by passing the argument.
     */
    @GET("permits")
    fun getExpiredPermit(
        @Header("Authorization") auth: String,
        @Query("permit_type") permitType: String,
        @Query("expired") expired: Boolean = true
    ): Call<ApiResponse<ArrayList<ResponsePermit>>>

    @GET("permits")
    fun getActivePermit(
        @Header("Authorization") auth: String,
        @Query("permit_type") permitType: String,
        @Query("expired") expired: Boolean = false
    ): Call<ApiResponse<ArrayList<ResponsePermit>>>

    @GET("permits/{permit_id}")
    fun getPermitDetails(
        @Header("Authorization") auth: String,
        @Path("permit_id") id: String
    ): Call<ApiResponse<ResponsePermitDetails>>

    /**
     * Posts the same RequestDeletePermit type that the body-based cancel overload sends, but to
     * the previewCancel path, and returns a ResponsePreviewCancel.
     */
    @POST("permits/{id}/previewCancel")
    fun cancelPreview(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
        @Body requestDeletePermit: RequestDeletePermit
    ): Call<ApiResponse<ResponsePreviewCancel>>

    /**
     * Three functions post to permits/{permit_id}/cancel: this one as form fields from map, one
     * with a JsonObject, and one with a RequestDeletePermit as JSON. A call passing only auth and
     * id picks this overload, because only here does the third parameter have a default. The empty
     * default map yields an empty form body.
     */
    @FormUrlEncoded
    @POST("permits/{permit_id}/cancel")
    fun deletePermitReservations(
        @Header("Authorization") auth: String,
        @Path("permit_id") id: String,
        @FieldMap map: HashMap<String, String> = hashMapOf()
    ): Call<ApiResponse<Any>>

    @POST("permits/{permit_id}/cancel")
    fun deletePermitReservationsMigrated(
        @Header("Authorization") auth: String,
        @Path("permit_id") id: String,
        @Body jsonObject: JsonObject
    ): Call<ApiResponse<Any>>

    @POST("permits/{permit_id}/cancel")
    fun deletePermitReservations(
        @Header("Authorization") auth: String,
        @Path("permit_id") id: String,
        @Body requestDeletePermit: RequestDeletePermit?
    ): Call<ApiResponse<Any>>

    @PATCH
    fun editLicenceInfo(
        @Url url: String,
        @Header("Authorization") auth: String,
        @Body data: LicencePlateRequest?
    ): Call<ApiResponse<Any>>

    /**
     * reserveCarpoolParking, reserveDailyParking and reservePermitParking post the same
     * RequestNewParking type to sibling paths. The path chosen decides which endpoint handles the
     * reservation.
     */
    @POST("parkings/five_am")
    fun reserveParking(
        @Header("Authorization") auth: String,
        @Body requestReserve: RequestNewParking
    ): Call<ApiResponse<ResponseReserveParking>>

    @POST("parkings/{type}/payments")
    fun paymentParking(
        @Header("Authorization") auth: String,
        @Path("type") type: String,
        @Body requestParkingPayment: RequestParkingPayment
    ): Call<ApiResponse<ResponseParkingPayment>>

    /**
     * Several purse calls take RequestParkingPayment: purse, purse/{type}, purse/replenishment and
     * /purse/{id}/refill. Only the path differs among the first three.
     */
    @POST("purse")
    fun paymentParkingPurseWithoutParking(
        @Header("Authorization") auth: String,
        @Body requestParkingPayment: RequestParkingPayment
    ): Call<ApiResponse<ResponseParkingPayment>>

    @POST("purse/{type}")
    fun paymentParkingPurse(
        @Header("Authorization") auth: String,
        @Path("type") type: String,
        @Body requestParkingPayment: RequestParkingPayment
    ): Call<ApiResponse<ResponseParkingPayment>>

    @POST("purse/replenishment")
    fun paymentParkingPurseWithoutParkingReplenishment(
        @Header("Authorization") auth: String,
        @Body requestParkingPayment: RequestParkingPayment
    ): Call<ApiResponse<ResponseParkingPayment>>

    /**
     * The token comes back as a plain string inside ApiResponse.
     */
    @GET("parkings/payments/token")
    fun getClientToken(
        @Header("Authorization") auth: String
    ): Call<ApiResponse<String>>

    /**
     * The body has no declared model and is left to the converter as a generic value, so the
     * response code is what a caller can read without casting.
     */
    @GET("users/carpool/validate/{carpoolId}")
    fun checkCarpoolId(
        @Header("Authorization") auth: String,
        @Path("carpoolId") id: String
    ): Call<Any>

    @POST("parkings/carpool")
    fun reserveCarpoolParking(
        @Header("Authorization") auth: String,
        @Body requestReserve: RequestNewParking
    ): Call<ApiResponse<ResponseReserveParking>>

    @POST("parkings/daily_parking")
    fun reserveDailyParking(
        @Header("Authorization") auth: String,
        @Body requestReserve: RequestNewParking
    ): Call<ApiResponse<ResponseReserveParking>>

    /**
     * Sends no Authorization header. getParkingStatusAuth requests the status_auth variant of the
     * same date path with a credential.
     */
    @GET("parkings/{date}/status")
    fun getParkingStatus(
        @Path("date") date: String,
    ): Call<ApiResponse<ResponseParkingStatus>>

    @POST("users/email/receipt")
    fun emailParkingReceipt(
        @Header("Authorization") auth: String,
        @Body request: RequestReceipt
    ): Call<Any>


    /**
     * sortBy defaults to timeStamp. limit and skip are passed through unchanged, for example
     * limit=20 and skip=40. The result is ResponseTransactionHistory directly, not wrapped in
     * ApiResponse.
     */
    @GET("users/carpool/violations")
    fun getParkingWarningReport(
        @Header("Authorization") auth: String,
        @Query("limit") limit: Int,
        @Query("skip") skip: Long,
        @Query("sortOrder") sortOrder: String,
        @Query("sortBy") sortBy: String = "timeStamp"
    ): Call<ResponseTransactionHistory>

    /**
     * Adds type, payment_type and transaction_type to the same paging and sort queries. getPDFFile
     * sends these filters plus a date range to the download path.
     */
    @GET("reports/user/transactions/history")
    fun getTransactionReport(
        @Header("Authorization") auth: String,
        @Query("type") type: String,
        @Query("limit") limit: Int,
        @Query("skip") skip: Long,
        @Query("sortOrder") sortOrder: String,
        @Query("sortBy") sortBy: String = "timeStamp",
        @Query("payment_type") paymentType: String,
        @Query("transaction_type") transactionType: String
    ): Call<ResponseTransactionHistory>


    /**
     * Saved cards are read from GET users rather than from a cards path.
     */
    @GET("users")
    fun getUserSavedCards(
        @Header("Authorization") auth: String
    ): Call<ApiResponse<ResponseSavedCards>>

    @GET("purse/balance")
    fun checkPurseBalance(
        @Header("Authorization") auth: String
    ): Call<ApiResponse<ResponsePurseBalance>>


    /**
     * DELETE and PATCH on users/payments/{token} remove or update the same token.
     * updatePaymentToken carries its changes in a caller-built JsonObject.
     */
    @DELETE("users/payments/{token}")
    fun deletePaymentToken(
        @Header("Authorization") auth: String,
        @Path("token") token: String
    ): Call<Any>

    @POST("users/payments")
    fun addPaymentToken(
        @Header("Authorization") auth: String,
        @Body requestParkingPayment: RequestParkingPayment
    ): Call<ApiResponse<ResponseSavedCards>>


    /**
     * The permitWaitlist calls map GET to listing, POST to joining, and DELETE and PATCH by
     * waitlist id to cancelling and acknowledging.
     */
    @GET("permitWaitlist")
    fun waitingListCandidates(
        @Header("Authorization") auth: String
    ): Call<ApiResponse<ArrayList<ResponseWaitingList>>>

    @POST("permitWaitlist")
    fun joinWaitingList(
        @Header("Authorization") auth: String,
        @Body requestJoinWaitingList: RequestJoinWaitingList
    ): Call<ApiResponse<JsonObject>>

    @DELETE("permitWaitlist/{waitlist_id}")
    fun cancelJoinedWaitingList(
        @Header("Authorization") auth: String,
        @Path("waitlist_id") id: String
    ): Call<ApiResponse<Any>>

    @PATCH("permitWaitlist/{waitlist_id}")
    fun acknowledgeJoinedWaitingList(
        @Header("Authorization") auth: String,
        @Path("waitlist_id") id: String
    ): Call<ApiResponse<Any>>

    @POST("permits/register")
    fun registerPermitHolder(
        @Header("Authorization") auth: String,
        @Body requestRegisterPermitHolder: RequestRegisterPermitHolder
    ): Call<ApiResponse<Any>>

    /**
     * Both the update and the delete of the employee id return the refreshed ResponseProfile.
     */
    @PATCH("users/bart_employee_id")
    fun updateEmployeeID(
        @Header("Authorization") auth: String,
        @Body requestEmpId: RequestEmployeeId
    ): Call<ApiResponse<ResponseProfile>>

    @DELETE("users/bart_employee_id")
    fun deleteBartEmployeeId(
        @Header("Authorization") auth: String
    ): Call<ApiResponse<ResponseProfile>>

    @POST("users/license_plate")
    fun saveLicenceInfo(
        @Header("Authorization") auth: String,
        @Body data: VechileInfoForLicence?
    ): Call<ApiResponse<Any>>


    /**
     * Plates are removed either by id in the path or, with deactivateLicenceWithoutId, by DELETE
     * on the bare collection path.
     */
    @DELETE("users/license_plate/{plate_id}")
    fun deactivateLicence(
        @Header("Authorization") auth: String,
        @Path("plate_id") licenceId: String
    ): Call<ApiResponse<Any>>

    @DELETE("users/license_plate")
    fun deactivateLicenceWithoutId(
        @Header("Authorization") auth: String,
    ): Call<ApiResponse<Any>>

    @PATCH("permits/{permit_id}")
    fun editLicenceOnMonthlyPermit(
        @Header("Authorization") auth: String,
        @Path("permit_id") id: String,
        @Body requestEditPermit: RequestEditPermit
    ): Call<ApiResponse<Any>>

    /**
     * Differs from editLicenceOnMonthlyPermit only by the extra permit_date path segment, which
     * narrows the edit to one date.
     */
    @PATCH("permits/{permit_id}/{permit_date}")
    fun editLicenceOnPermit(
        @Header("Authorization") auth: String,
        @Path("permit_id") id: String,
        @Path("permit_date") date: String,
        @Body requestEditPermit: RequestEditPermit
    ): Call<ApiResponse<Any>>

    /**
     * The leading slash makes this path resolve from the host root, not from the base URL's path.
     * It returns the purse balance rather than a payment result.
     */
    @POST("/purse/{id}/refill")
    fun refill(
        @Header("Authorization") auth: String,
        @Path("id") purseID: String,
        @Body purchaseRequest: RequestParkingPayment
    ): Call<ApiResponse<ResponsePurseBalance>>

    @PATCH("users/auth0/email")
    fun updateEmail(
        @Header("Authorization") auth: String,
        @Body jsonBody: JsonObject
    ): Call<ApiResponse<Any>>

    /**
     * The integer polyLine is written into the URL as decimal text under poly, and the access key
     * goes out as the accessId query.
     */
    @GET("gisroute")
    fun getWalkRoute(
        @Query("accessId") accessKey: String,
        @Query("ctx") gisRef: String,
        @Query("format") format: String,
        @Query("poly") polyLine: Int,
        @Query("lang") language: String
    ): Call<TripResponse>


    /**
     * The four notification calls put the device token in a host-root path, percent-encoding
     * characters such as "/". The parameter named notificationId in the delete and patch calls
     * still fills {fcm_token}.
     */
    @GET("/notifications/{fcm_token}")
    suspend fun getNotifications(
        @Path("fcm_token") token: String
    ): ResponseNotificationLogs

    @DELETE("/notifications/{fcm_token}")
    suspend fun deleteNotification(
        @Path("fcm_token") notificationId: String
    ): JsonObject

    @PATCH("/notifications/{fcm_token}")
    suspend fun updateNotificationSettings(
        @Path("fcm_token") notificationId: String,
        @Body jsonObj: RequestNotificationData?
    ): ApiResponse<Any>

    /**
     * POST adds and PATCH updates the same path with the same RequestNotificationData body.
     */
    @POST("/notifications/{fcm_token}")
    suspend fun addNotificationSetting(
        @Path("fcm_token") token: String,
        @Body jsonObj: RequestNotificationData?
    ): ApiResponse<Any>

    @POST("parkings/joinCarpool")
    fun joinCarpool(
        @Header("Authorization") auth: String
    ): Call<ApiResponse<UserCarpoolResponse>>

    @POST("/purchase/TAP")
    fun purchaseTap(
        @Header("Authorization") auth: String,
        @Body purchaseRequest: PurchaseRequest
    ): Call<ApiResponse<PurchaseResponse>>

    /**
     * Every query parameter comes from map. Their order in the URL follows HashMap iteration, and
     * Retrofit rejects null keys or values.
     */
    @GET("trip")
    fun getTrips(@QueryMap map: HashMap<String, String>): Call<TripResponse>

    /**
     * Suspend POST with an empty body to a host-root path. The CommonModelResponse is returned
     * only on success; an error status throws.
     */
    @POST("/users/deactivate")
    suspend fun deleteAccount(
        @Header("Authorization") auth: String
    ): CommonModelResponse

    @GET("bartSchedule")
    fun getLineScheduleNew(
        @Query("cmd") cmd: String,
        @Query("route") route: String,
        @Query("date") date: String,
        @Query("time") time: String
    ): Call<RouteScheduleResponse>

    /**
     * The argument named route is sent as the orig query, not as route.
     */
    @GET("bartSchedule")
    fun getStationScheduleNew(
        @Query("cmd") cmd: String,
        @Query("orig") route: String,
        @Query("date") date: String,
        @Query("time") time: String
    ): Call<ScheduleStationResponse>

    /**
     * The key is sent twice, as the key query from keyQ and as the key header from key, both
     * chosen by the caller. getRealTimeEstimate builds a request of the same shape.
     */
    @GET("etd.aspx")
    fun getRealTimeEstimate2(
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("orig") station: String,
        @Query("json") isJson: String,
        @Header("key") key: String
    ): Call<RealTimeEstimateResponse>

    /**
     * The fare comes from sched.aspx with both origin and destination station queries.
     */
    @GET("sched.aspx")
    fun getFare(
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("orig") stationOrig: String,
        @Query("dest") stationDest: String,
        @Query("date") date: String,
        @Query("json") isJson: String,
        @Header("key") key: String
    ): Call<FareResponse>

    /**
     * The argument named route is sent as the json query.
     */
    @GET("stn.aspx")
    fun getStations(
        @Header("key") key: String,
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("json") route: String,
    ): Call<StationNew>

    @GET("stn.aspx")
    fun getStationInfo(
        @Header("key") key: String,
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("orig") station: String,
        @Query("json") isJson: String
    ): Call<StationResponse>

    @GET("route.aspx")
    fun getRoutes(
        @Header("key") key: String,
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("json") route: String
    ): Call<RoutesResponse>

    /**
     * The defaults are strings, so an omitted argument sends limit=10 and skip=0 as text.
     */
    @GET("user/campaign")
    fun getCampaign(
        @Header("Authorization") auth: String,
        @Query("limit") limit: String = "10",
        @Query("skip") skip: String = "0"
    ): Call<ApiResponse<ArrayList<CampaignDataItem>>>

    @GET("user/survey")
    fun getSurvey(@Header("Authorization") auth: String): Call<ApiResponse<Survey>>

    /**
     * Form-encoded, so answer travels as the single field response, with the campaign and question
     * in the path.
     */
    @FormUrlEncoded
    @POST("survey/{campaign}/{question}")
    fun submitSurveyAnswer(
        @Header("Authorization") auth: String,
        @Path("campaign") campaign: String,
        @Path("question") question: String,
        @Field("response") answer: String,
    ): Call<Any>

    @GET("user/points")
    fun getUserPoints(@Header("Authorization") auth: String): Call<ApiResponse<PointValues>>

    @GET("rewards/values")
    fun getPointsValue(): Call<ApiResponse<ArrayList<PointValues>>>

    @GET("user/offer")
    fun getRewardsOffers(@Header("Authorization") auth: String): Call<ApiResponse<ArrayList<Offers>>>

    /**
     * Values in map are typed Any and are converted to strings for the URL. A null value is
     * rejected.
     */
    @GET("user/offers")
    fun getOffersHistory(
        @Header("Authorization") auth: String,
        @QueryMap map: HashMap<String, Any>
    ): Call<ApiResponse<ArrayList<Offers>>>

    /**
     * Retrofit binds parameters by annotation, not position, so sso_id fills the path even though
     * it comes after the body.
     */
    @PATCH("users/{sso_id}")
    fun updateTapAndGoSubscription(
        @Header("Authorization") auth: String,
        @Body subscribeRequest: SubscribeRequest,
        @Path("sso_id") ssoId: String
    ): Call<ApiResponse<ResponseSavedCards>>

    /**
     * No Authorization header, unlike the user-specific reward calls.
     */
    @GET("rewards")
    fun getGiftCards(): Call<ApiResponse<ArrayList<GiftCard>>>

    /**
     * The Int is form-encoded as decimal text, so 500 becomes value=500.
     */
    @FormUrlEncoded
    @POST("rewards/{rid}/redeem")
    fun redeemReward(
        @Header("Authorization") auth: String,
        @Path("rid") rewardId: String,
        @Field("value") value: Int,
    ): Call<Any>

    /**
     * The path is the literal location.name, dot included, resolved under the base URL.
     */
    @GET("location.name")
    fun locationSearch(
        @Query("accessId") accessKey: String,
        @Query("input") input: String,
        @Query("lang") language: String,
        @Query("format") format: String
    ): Call<LocationResponse>

    @GET("etd.aspx")
    fun getRealTimeEstimate(
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("orig") station: String,
        @Query("json") isJson: String,
        @Header("key") key: String
    ): Call<RealTimeEstimateResponse>

    @GET("user/activities")
    fun getTripHistory(
        @Header("Authorization") auth: String,
         @QueryMap map: HashMap<String, Any>
    ): Call<ApiResponse<ArrayList<History>>>

    @PATCH("users/payments/{token}")
    fun updatePaymentToken(
        @Header("Authorization") auth: String,
        @Path("token") token: String,
        @Body objectJson: JsonObject
    ): Call<Any>

    @DELETE("user")
    fun optOut(
        @Header("Authorization") auth: String
    ): Call<Any>

    /**
     * Sends no Authorization header. The three form fields are all the request carries.
     */
    @FormUrlEncoded
    @POST("dbconnections/change_password")
    fun resetPassword(
        @Field("client_id") clientId: String,
        @Field("email") email: String,
        @Field("connection") connection: String
    ): Call<Any>

    /**
     * Sends no Authorization header. RequestSignUp is serialized as the JSON body.
     */
    @POST("dbconnections/signup")
    fun signUp(@Body data: RequestSignUp): Call<Any>

    @GET("parkings/{date}/status_auth")
    fun getParkingStatusAuth(
        @Header("Authorization") auth: String,
        @Path("date") date: String
    ): Call<ApiResponse<ResponseParkingStatus>>

    /**
     * Uses the same doubled key as the other .aspx calls, with orig naming the station.
     */
    @GET("bsa.aspx")
    fun getAdvisory(
        @Header("key") key: String,
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("orig") station: String,
        @Query("json") isJson: String
    ): Call<AdvisoryResponse>

    @GET("ets.aspx")
    fun getEscalatorInfo(
        @Header("key") key: String,
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("eq") eq: String,
        @Query("json") isJson: String
    ): Call<EscalatorReponse>

    /**
     * Has the same path and parameter set as getEscalatorInfo; only the arguments callers pass
     * differ.
     */
    @GET("ets.aspx")
    fun getElevatorInfo(
        @Header("key") key: String,
        @Query("key") keyQ: String,
        @Query("cmd") cmd: String,
        @Query("eq") eq: String,
        @Query("json") isJson: String
    ): Call<EscalatorReponse>

    @PATCH("user")
    fun userUpdateClipperCard(
        @Header("Authorization") auth: String,
        @Body requestUpdateMetropiaUser: RequestMetropiaUserUpdate
    ): Call<Any>

    /**
     * confirm defaults to true, so an omitted argument appends confirm=true.
     */
    @GET("permit/users_migration")
    fun confirmLicenseForMigration(
        @Header("Authorization") auth: String,
        @Query("confirm") isConfirm: Boolean = true
    ): Call<ApiResponse<Any>>

    @GET("reports/user/transactions/history/download")
    @Streaming
    fun getPDFFile(
        @Header("Authorization") auth: String,
        @Query("limit") limit: Int,
        @Query("skip") skip: Long,
        @Query("sortOrder") sortOrder: String,
        @Query("sortBy") sortBy: String = "timeStamp",
        @Query("payment_type") paymentType: String,
        @Query("transaction_type") transactionType: String,
        @Query("date_from") date_from: String,
        @Query("date_to") date_to: String
    ): Call<ResponseBody>
}
