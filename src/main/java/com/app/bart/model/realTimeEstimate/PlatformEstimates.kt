/*
 * Pairs a platform name with the departure items listed for it.
 */
package com.app.bart.model.realTimeEstimate

data class PlatformEstimates(var platform : String, var edtItem: ArrayList<EtdItem>? = null)
