package com.app.bart.ui.base

/**
 * Base of the repositories that call the server through suspend functions.
 */
open class BaseDataManager {

    /**
     * Runs the call and wraps its answer; any failure (no connection, an HTTP error status, a body
     * that doesn't parse) becomes a NetworkState.Error.
     */
    suspend fun <T> apiCall(call: suspend () -> T): NetworkState<T> {
        // Any throw from the call ends as an Error. A null answer is still a Success.
        return try {
            NetworkState.Success(call())
        } catch (throwable: Throwable) {
            NetworkState.Error(RemoteDataException(throwable))
        }
    }
}
