package com.app.bart.ui.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;

import com.app.bart.R;
import com.app.bart.ServerTest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void appOpensOnTheHomeTabWithFourTabsAndTheSideMenu() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(4, tabs.size());
        assertEquals(R.id.homeFragment, tabs.getItem(0).getItemId());
        assertEquals(R.id.parkingFragment, tabs.getItem(3).getItemId());
        assertNotNull(activity.findViewById(R.id.nav_view));
    }
}
