/*
 * Six failure kinds as bare constants, with no fields or messages.
 */
package com.app.bart.ui.base

enum class ErrorStatus {
    NO_CONNECTION,
    UNAUTHORIZED,
    TIMEOUT,
    EMPTY_RESPONSE,
    BAD_RESPONSE,
    NOT_DEFINED
}
