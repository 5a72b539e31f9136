package com.app.bart.model

class ApiResponse<T> {
    private var statusCode: Integer? = null

    private var message: String? = null

    var data: T? = null
        private set

    /**
     * Returns the raw statusCode, or null when absent; it is not a boolean.
     */
    fun getSuccess(): Int? {
        return statusCode?.toInt()
    }

    fun getMessage(): String? {
        return message
    }
}
