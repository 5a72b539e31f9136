package com.app.bart.ui.base

/**
 * The outcome of one call to the server: its parsed answer, or the error it ended with.
 */
sealed class NetworkState<out T> {
    class Success<out T>(val response: T) : NetworkState<T>()
    /**
     * Typed as Nothing, so through out-variance an Error fits any NetworkState<T>.
     */
    class Error(val exception: RemoteDataException) : NetworkState<Nothing>()
}
