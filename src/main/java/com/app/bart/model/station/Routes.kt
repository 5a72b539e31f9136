/*
 * Declares an empty class with no fields or members.
 */
package com.app.bart.model.station

class Routes
