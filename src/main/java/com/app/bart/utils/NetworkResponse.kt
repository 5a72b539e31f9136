package com.app.bart.utils

/**
 * One server answer as the repositories hand it to their view models. status: 0 failure,
 * 1 success, 2 loading, 3 an error answer, 4 no connection (or the error code the call ended with).
 */
class NetworkResponse<T>(val status: Int, val data: T?, val errorMessage: String?)
