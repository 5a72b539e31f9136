package com.app.bart.model.googleDirection

/**
 * A leg's start point: the same lng/lat shape as EndLocation.
 */
typealias StartLocation = EndLocation
