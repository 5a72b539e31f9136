package com.app.bart.model

class ApiResponse<T> {
    private var statusCode: Integer? = null

    private var message: String? = null

    // Read as the property data and through getData(); the property's own getter is renamed so the two
    // don't clash on the JVM.
    @get:JvmName("dataValue")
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

    fun getData(): T? {
        return data
    }
}
