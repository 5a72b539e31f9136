/*
 * Tests the language choice: ticking a radio button in SettingsActivity stores a code under
 * PREF_LANGUAGE_CODE, and activities built after that use the matching locale. Each check builds a
 * fresh activity after the choice and reads the resource configuration, menu labels or span text
 * from it. The @After step restores English, so a test that ends in Spanish does not pass it on.
 */
package com.app.bart.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.bart.R;
import com.app.bart.ui.TransitTest;
import com.app.bart.ui.advisory.AdvisoryActivity;
import com.app.bart.ui.fareCalculator.FareCalculatorActivity;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.utils.PrefsManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends TransitTest {

    @After
    public void backToEnglish() {
        // Resets both the stored code and the process-wide default locale; Locale.setDefault keeps
        // its value beyond one test.
        PrefsManager.Companion.get().save("PREF_LANGUAGE_CODE", "en");
        Locale.setDefault(Locale.US);
    }

    /** Choosing Spanish stores "es"; the screens then open in Spanish, and the choice shows as checked. */
    @Test
    public void storesTheLanguageThatTheScreensThenUse() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // English is the checked choice before anything is chosen.
        assertTrue(((RadioButton) settings.findViewById(R.id.rbEnglish)).isChecked());

        ((RadioButton) settings.findViewById(R.id.rbSpanish)).setChecked(true);
        // The default "en" means a missing key would read as English, so only a stored "es"
        // passes.
        assertEquals("es", PrefsManager.Companion.get().getString("PREF_LANGUAGE_CODE", "en"));
        // Choosing a language closes the settings screen at once.
        assertTrue(settings.isFinishing());

        AdvisoryActivity advisories = Robolectric.buildActivity(AdvisoryActivity.class).setup().get();
        // The locale is read from the new activity's resources, which shows the stored choice is
        // applied when a screen is built.
        assertEquals("es", advisories.getResources().getConfiguration().getLocales().get(0).getLanguage());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rbSpanish)).isChecked());
    }

    /** After Español the main screen's tabs read in Spanish (values-es); after English, in English again. */
    @Test
    public void theMainScreenReadsInTheChosenLanguage() {
        // choose and stationsTab each build new activities, so every label is read from a main
        // screen created after the latest choice.
        choose(R.id.rbSpanish);
        assertEquals("Estaciones", stationsTab());
        choose(R.id.rbEnglish);
        assertEquals("Stations", stationsTab());
    }

    /** After Español the fare calculator, opened from the side menu, links "Boletos de BART" in its more-info line. */
    @Test
    public void theFareCalculatorOpensInSpanish() {
        choose(R.id.rbSpanish);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tvFareCalculator).performClick();
        // The intent that the menu tap started is replayed into buildActivity, so the calculator
        // gets whatever extras the menu put on it.
        Intent started = shadowOf(main).getNextStartedActivity();
        FareCalculatorActivity fares = Robolectric.buildActivity(FareCalculatorActivity.class, started).setup().get();

        Spanned moreInfo = (Spanned) ((TextView) fares.findViewById(R.id.tvMoreInfo)).getText();
        // Takes the first clickable span and compares only the text under its start and end, not
        // the whole more-info line.
        ClickableSpan link = moreInfo.getSpans(0, moreInfo.length(), ClickableSpan.class)[0];
        assertEquals("Boletos de BART", moreInfo.subSequence(moreInfo.getSpanStart(link), moreInfo.getSpanEnd(link)).toString());
    }

    private static void choose(int language) {
        ((RadioButton) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(language)).setChecked(true);
    }

    private static String stationsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu()
                .findItem(R.id.stationFragment).getTitle().toString();
    }
}
