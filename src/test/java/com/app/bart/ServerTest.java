package com.app.bart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.app.bart.utils.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Tests of the app against the stand-in server, which the settings place on 127.0.0.1:8089. */
public abstract class ServerTest {

    /** Each Robolectric sandbox loads this class anew; a system property is shared by all. */
    private static final String RUNNING = "stubserver.running";

    @BeforeClass
    public static synchronized void startServer() {
        // The synchronized lock belongs to one sandbox's copy of this class, so the shared system
        // property is what stops a second start.
        if (System.getProperty(RUNNING) == null) {
            // the instance too, for tests that set its clock (see ui.TransitTest)
            System.getProperties().put(RUNNING + ".instance", StandInServer.start(8089));
            // Set after start, so a start that throws leaves the property unset and the next class
            // tries again.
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

    /**
     * Each test starts as a new install. The app's preferences outlive a test (PrefsManager keeps
     * the first one's), so a session, profile or favourites left by another test are dropped. And
     * BartApp's event LiveData outlive the screens of earlier tests, which a device would have
     * destroyed: their observers are removed, so that only this test's screens answer an event.
     */
    @Before
    @SuppressWarnings("unchecked")
    public void newInstall() throws Exception {
        PrefsManager.Companion.get().removeAll();
        // LiveData has no public way to list its observers, so its private map is read.
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        for (Field f : BartApp.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && LiveData.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                LiveData<Object> data = (LiveData<Object>) f.get(null);
                // Collected first: removing observers while walking the map would change it
                // mid-loop.
                List<Observer<Object>> earlier = new ArrayList<>();
                for (Map.Entry<Observer<Object>, ?> e : (Iterable<Map.Entry<Observer<Object>, ?>>) observers.get(data)) {
                    earlier.add(e.getKey());
                }
                earlier.forEach(data::removeObserver);
            }
        }
    }

    @After
    public void resetServerClock() throws Exception {
        setClock(Clock.systemDefaultZone());
        // Every test starts with the system clock and declined charges, whatever the last test
        // set.
        setPaid(false);
    }

    /** Sets the billing stand-in paid (charges go through) or unpaid (declined, the default). */
    protected static void setPaid(boolean paid) throws Exception {
        // Called by name: the server's class comes from another sandbox, so it can't be cast here.
        server().getClass().getMethod("setPaid", boolean.class).invoke(server(), paid);
    }

    private static void setClock(Clock clock) throws Exception {
        server().getClass().getMethod("setClock", Clock.class).invoke(server(), clock);
    }

    /** Runs the main looper until the condition holds (the app's callbacks arrive there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all, with 20 ms pauses between runs of the looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Runs the queued main-thread tasks, where the app's callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
