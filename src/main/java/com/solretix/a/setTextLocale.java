package com.solretix.a;

import android.app.Activity;

import com.solretix.cardinalmobilesdk.models.UiCustomization;

/**
 * Holds the UI customization that configure applies for an activity.
 */
public class setTextLocale {
    static UiCustomization uiCustomization;
    static setDividerDrawable flags;

    static void configure(Activity activity, setDividerDrawable setdividerdrawable, UiCustomization customization) {
        // Static, so the last call wins for every activity; the activity itself isn't kept.
        flags = setdividerdrawable;
        uiCustomization = customization;
    }
}
