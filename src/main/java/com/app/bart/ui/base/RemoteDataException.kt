/*
 * Turns a failed network call into an errorStatus, a numeric code and a user-facing message. The
 * Throwable constructor sorts by exception type. Non-401 HTTP errors and the ResponseBody
 * constructor both go through getHttpError, which reads the server's JSON error body. Several
 * branches also pass the "request" string kept in PrefsManager, together with the throwable, to
 * InjectorUtils.setIssueWithSentry.
 */
package com.app.bart.ui.base

import android.util.Log
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class RemoteDataException {

    /**
     * Every constructor path assigns this, either directly or through getHttpError's try or catch,
     * so reading it after construction does not hit an uninitialized lateinit.
     */
    lateinit var errorStatus: ErrorStatus
    var message: String = ""
    var code = 0

    constructor(throwable: Throwable) {
        if (throwable is IOException) {
            errorStatus = ErrorStatus.NO_CONNECTION
            code = 0
            message = "The Internet connection appears to be offline"
            InjectorUtils.setIssueWithSentry(
                PrefsManager.get().getString("request", ""),
                PrefsManager.get().getString("request", ""), throwable
            )
        } else if (throwable is HttpException) {
            // Only 401 gets a fixed message here; every other HTTP code takes its message from the
            // error body.
            if (throwable.code() == 401) {
                errorStatus = ErrorStatus.UNAUTHORIZED
                code = throwable.code()
                message = "Sorry you are not authorized, please login again."
            } else {
                getHttpError(throwable.response()?.errorBody())
            }
        } else if (throwable is SocketTimeoutException) {
            errorStatus = ErrorStatus.TIMEOUT
            code = 0
            message = "The Internet connection appears to be offline"
            InjectorUtils.setIssueWithSentry(
                PrefsManager.get().getString("request", "") + "TimeOut issue",
                PrefsManager.get().getString("request", ""),
                throwable
            )
        } else if (throwable is UnknownHostException) {
            errorStatus = ErrorStatus.NO_CONNECTION
            code = 0
            message = "The Internet connection appears to be offline"
            InjectorUtils.setIssueWithSentry(
                PrefsManager.get().getString("request", ""),
                PrefsManager.get().getString("request", ""), throwable
            )
        } else {
            errorStatus = ErrorStatus.EMPTY_RESPONSE
            // Any throwable not matched above lands here and keeps its own localized message, or
            // an empty one when it has none.
            code = 1453
            message = throwable.localizedMessage ?: ""
            InjectorUtils.setIssueWithSentry(
                PrefsManager.get().getString("request", ""),
                PrefsManager.get().getString("request", ""), throwable
            )
        }
    }

    constructor(responseBody: ResponseBody?) {
        getHttpError(responseBody)
    }

    /**
     * body.string() consumes the stream, so the body can be read only once. Example:
     * {"detail":"Invalid station"} gives the message "Invalid station". A body with only "error"
     * uses that value. A null body makes Gson return null, so the generic message is used. In all
     * these cases the status is BAD_RESPONSE and the code is 400, whatever the real HTTP code was.
     */
    private fun getHttpError(body: ResponseBody?) {
        try {
            val json: String? = body?.string()
            Log.d("getHttpError", "getErrorMessage() called with: errorBody = [$json]")
            val errorJsonString: JsonObject? = Gson().fromJson(json, JsonObject::class.java)
            val hasError = errorJsonString?.has("error")
            // When both are present, "detail" is used ahead of "error".
            message = if (errorJsonString?.has("detail") == true) {
                errorJsonString.get("detail")?.asString
                    ?: "We are experiencing technical difficulties. Sorry for the inconvenience."
            } else if (hasError == true) {
                errorJsonString?.get("error")?.asString
                    ?: "We are experiencing technical difficulties. Sorry for the inconvenience."
            } else {
                "We are experiencing technical difficulties. Sorry for the inconvenience."
            }
            errorStatus = ErrorStatus.BAD_RESPONSE
            code = 400
        } catch (throwable: Throwable) {
            errorStatus = ErrorStatus.NOT_DEFINED
            code = -1
            message = "We are experiencing technical difficulties. Sorry for the inconvenience."
            InjectorUtils.setIssueWithSentry(
                PrefsManager.get().getString("request", ""),
                PrefsManager.get().getString("request", ""), throwable
            )
        }
    }
}
