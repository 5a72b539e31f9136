/*
 * Declares Stations as an empty class with no fields or behavior.
 */
package com.app.bart.model.station

class Stations
