package com.app.bart.ui.widgetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.app.bart.R;
import com.app.bart.ui.TransitTest;
import com.app.bart.ui.mainHome.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends TransitTest {

    /** Placed after the app's start, the widget shows the start station's departures and the advisory in force. */
    @Test
    public void widgetShowsTheStartStationsDeparturesAndTheAdvisory() throws Exception {
        setServerClock("2026-12-15T11:00"); // a Tuesday morning: trains run, the Airport Terminal notice is in force
        // Setting up the main screen first is what makes this the after-start case; the other test
        // skips it.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget runs the provider's update for a new widget id.
        int id = widgets.createWidget(UpdatingWidget.class, R.layout.updating_widget);

        // The widget fills in asynchronously; waitFor polls until the ticker row is visible.
        waitFor(() -> widgets.getViewFor(id).findViewById(R.id.llTickerTxtWidget).getVisibility() == View.VISIBLE);
        View widget = widgets.getViewFor(id);
        assertEquals("The west entrance at Airport Terminal is closed for renovation. Use the east entrance.",
                ((TextView) widget.findViewById(R.id.tvWidgetTicker)).getText().toString());

        // Robolectric doesn't bind a widget's list: ask WidgetService's factory, as the list would,
        // with the intent the widget handed it (and then started the service with)
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, list).create().get()
                .onGetViewFactory(list);
        // onCreate runs first, as a list host would call it, before getCount and getViewAt.
        rows.onCreate();
        assertTrue(rows.getCount() > 0);
        // A row's RemoteViews are inflated against the widget as parent so its views can be read.
        View first = rows.getViewAt(0).apply(RuntimeEnvironment.getApplication(), (ViewGroup) widget);
        assertEquals("12th Street", ((TextView) first.findViewById(R.id.autoScrollTextView)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rltvHeader).getVisibility());
        assertFalse(((TextView) first.findViewById(R.id.tvRouteDestination)).getText().toString().isEmpty());
    }

    /** Placed before the app has ever started, with no stations stored, the widget still binds its list. */
    @Test
    public void widgetPlacedBeforeTheAppsFirstStartLoads() throws Exception {
        setServerClock("2026-12-15T11:00");
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(UpdatingWidget.class, R.layout.updating_widget);

        // peek leaves the intent in place so the next line can take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // With no stations stored, a service is still started, with the START action.
        assertEquals("START", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
}
