package com.solretix.a;

/**
 * The two flags that configure.Cardinal routes on: setEnvironment ("Y"/"N") and CardinalError
 * ("N" applies the UI customization).
 */
public class setDividerDrawable {
    /**
     * Plain mutable fields with no checks; any string is kept as given.
     */
    public String setEnvironment = "";
    public String CardinalError = "";
}
