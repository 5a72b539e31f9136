/*
 * Pairs a page number with a mutable flag that marks whether that page is currently selected.
 */
package com.app.bart.model.parking

data class PaginationItem(
    var number: Long,
    var isSelected: Boolean,
)
