package com.app.bart.ui.myBart.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.app.bart.R;
import com.app.bart.ServerTest;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.myBart.MyBartFragment;
import com.app.bart.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification settings screen, opened from the profile menu without signing in, asks for this
 * install's push token (and keeps it) before it asks the server for the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends ServerTest {

    @Test
    public void notificationSettingsGetThisInstallsPushToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MyBartFragment.class.getCanonicalName());
        menu.requireView().findViewById(R.id.tvNotSettings).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), opened.getComponent().getClassName());

        Robolectric.buildActivity(NotificationSettingsActivity.class, opened).setup();
        waitFor(() -> !PrefsManager.Companion.get().getString("token", "").isEmpty());
    }
}
