package com.app.bart.utils

/**
 * A value that is loading, loaded or failed, with the statuses NetworkResponse uses.
 */
class Resource<T>(val status: Int, val data: T?, val message: String?) {
    companion object {
        /**
         * Same numbers as NetworkResponse's failure, success and loading.
         */
        const val ERROR = 0
        const val SUCCESS = 1
        const val LOADING = 2
    }
}
