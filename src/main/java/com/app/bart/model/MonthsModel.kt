/*
 * Holds two optional date strings, dateIn3 and dateInFormat, both null by default.
 */
package com.app.bart.model

data class MonthsModel(
    var dateIn3: String? = null,
    var dateInFormat: String? = null

)
