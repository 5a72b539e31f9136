package com.app.bart.ui;

import com.app.bart.ServerTest;
import com.app.bart.utils.PrefsManager;

/**
 * Set-up shared by the transit info screen tests: the station and route lists that the main
 * screen keeps in the preferences (the stand-in server's own stations and routes).
 */
public abstract class TransitTest extends ServerTest {

    /** Five of the stand-in server's stations, in the form the main screen stores them. */
    protected static final String STATIONS = "["
            + "{\"abbr\":\"MKTS\",\"name\":\"Market Square\",\"address\":\"10 Exchange Row\"},"
            + "{\"abbr\":\"CVPZ\",\"name\":\"Civic Plaza\",\"address\":\"900 Council Street\"},"
            + "{\"abbr\":\"HBPT\",\"name\":\"Harbor Point\",\"address\":\"100 Wharf Road\"},"
            + "{\"abbr\":\"12TH\",\"name\":\"12th Street\",\"address\":\"3 College Crescent\"},"
            + "{\"abbr\":\"SMTP\",\"name\":\"Summit Park\",\"address\":\"500 Ridge Road\"}]";

    /** The Red line's two routes, as the main screen stores them. */
    protected static final String ROUTES = "["
            + "{\"number\":\"3\",\"routeID\":\"ROUTE 3\",\"hexcolor\":\"#cf3440\",\"name\":\"Foxglove - Summit Park\"},"
            + "{\"number\":\"4\",\"routeID\":\"ROUTE 4\",\"hexcolor\":\"#cf3440\",\"name\":\"Summit Park - Foxglove\"}]";

    /**
     * Saves both lists under the keys the screens read. Tests call this before building an
     * activity, and it overwrites whatever an earlier test left in the preferences.
     */
    protected static void saveStationsAndRoutes() {
        PrefsManager.Companion.get().save("PREF_STATIONS", STATIONS);
        PrefsManager.Companion.get().save("PREF_ROUTES", ROUTES);
    }
}
