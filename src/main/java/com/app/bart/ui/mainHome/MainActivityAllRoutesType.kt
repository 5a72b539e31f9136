/*
 * A Gson type token that keeps List<RouteItem?>? available at runtime for deserialization.
 */
package com.app.bart.ui.mainHome

import com.app.bart.model.routes.RouteItem
import com.google.gson.reflect.TypeToken

class MainActivityAllRoutesType : TypeToken<List<RouteItem?>?>()
