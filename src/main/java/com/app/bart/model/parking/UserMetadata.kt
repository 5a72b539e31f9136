/*
 * Gson model holding the user's employee id from the "bart_employee_id" key.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class UserMetadata(
    @SerializedName("bart_employee_id")
    val bartEmployeeId: String? = null

)
