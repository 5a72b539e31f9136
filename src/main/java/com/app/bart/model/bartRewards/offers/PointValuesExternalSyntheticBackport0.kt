/*
 * Declares an empty class with no members or behavior of its own.
 */
package com.app.bart.model.bartRewards.offers

class `PointValues$$ExternalSyntheticBackport0`
