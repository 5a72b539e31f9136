package com.app.bart.ui;

import com.app.bart.ServerTest;
import com.app.bart.utils.PrefsManager;

import org.junit.After;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Set-up shared by the transit info screen tests: the station and route lists that the main
 * screen keeps in the preferences (the stand-in server's own stations and routes), and the
 * server's clock, which decides which advisories and outages are in force.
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

    protected static void saveStationsAndRoutes() {
        PrefsManager.Companion.get().save("PREF_STATIONS", STATIONS);
        PrefsManager.Companion.get().save("PREF_ROUTES", ROUTES);
    }

    /** Sets the stand-in server's clock to a local time in the machine's zone. */
    protected static void setServerClock(String localDateTime) throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        setClock(Clock.fixed(LocalDateTime.parse(localDateTime).atZone(zone).toInstant(), zone));
    }

    @After
    public void resetServerClock() throws Exception {
        setClock(Clock.systemDefaultZone());
    }

    /** The server was started from another Robolectric sandbox: reach it by reflection. */
    private static void setClock(Clock clock) throws Exception {
        Object server = System.getProperties().get("stubserver.running.instance");
        server.getClass().getMethod("setClock", Clock.class).invoke(server, clock);
    }
}
