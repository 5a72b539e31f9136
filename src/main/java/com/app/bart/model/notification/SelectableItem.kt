/*
 * A mutable string value paired with a selection flag.
 */
package com.app.bart.model.notification

class SelectableItem (data: String, isSelected: Boolean) {
    var data = data
    var isSelected = isSelected
}
