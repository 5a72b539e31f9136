/*
 * Holds one employee id; with no annotation, Gson uses the property name as its key.
 */
package com.app.bart.model.parking

data class RequestEmployeeId(
    val bart_employee_id: String,
)
