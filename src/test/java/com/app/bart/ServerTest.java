package com.app.bart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Tests of the app against the stand-in server, which the settings place on 127.0.0.1:8089. */
public abstract class ServerTest {

    /** Each Robolectric sandbox loads this class anew; a system property is shared by all. */
    private static final String RUNNING = "stubserver.running";

    @BeforeClass
    public static synchronized void startServer() {
        if (System.getProperty(RUNNING) == null) {
            // the instance too, for tests that set its clock (see ui.TransitTest)
            System.getProperties().put(RUNNING + ".instance", StandInServer.start(8089));
            System.setProperty(RUNNING, "8089");
        }
    }

    /** The server, started from another Robolectric sandbox: tests reach its methods by reflection. */
    protected static Object server() {
        return System.getProperties().get(RUNNING + ".instance");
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

    private static void setClock(Clock clock) throws Exception {
        server().getClass().getMethod("setClock", Clock.class).invoke(server(), clock);
    }

    /** Runs the main looper until the condition holds (the app's callbacks arrive there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
