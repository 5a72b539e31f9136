package com.app.bart.model.tripLocationSearch

/**
 * A stop or address of the trip planner's location search: the same fields, in the same order, as
 * SuggestionItem.
 */
typealias StopLocation = SuggestionItem
