/*
 * Runs the Kotlin singletons ValidationsUtils and DateUtils through their INSTANCE fields. It
 * checks each password rule with one failing case, and shows that the character-set check alone
 * treats a space differently from validatePassword. It also covers the e-mail and name patterns,
 * and the permit date conversion, which returns an empty string on bad input.
 */
package com.app.bart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-up form's password and e-mail rules, and the permit screens' date conversion. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final ValidationsUtils rules = ValidationsUtils.INSTANCE;

    @Test
    public void passwordNeedsEightCharactersWithLowerUpperAndDigitOrSymbol() {
        assertTrue(rules.validatePassword("Station9"));
        assertTrue(rules.validatePassword("Station!"));
        // Each rejected password breaks one rule: length, lowercase, uppercase, then
        // digit-or-symbol.
        assertFalse(rules.validatePassword("Stat9"));
        assertFalse(rules.validatePassword("station9"));
        assertFalse(rules.validatePassword("STATION9"));
        assertFalse(rules.validatePassword("Stations"));
        // the character-set rule alone rejects a space that the full rule lets through
        assertTrue(rules.validatePassword("Station 9"));
        assertFalse(rules.validatePasswordMinCharacters("Station 9"));
    }

    @Test
    public void emailAndNamesFollowTheirPatterns() {
        assertTrue(rules.validateEmail("rider@example.com"));
        assertFalse(rules.validateEmail("rider@"));
        assertTrue(rules.validateFullName("Ana-María O'Neil"));
        assertFalse(rules.validateFullName("R2D2"));
        // validateFirstName rejects an accented letter even though validateFullName accepts the
        // accented name above.
        assertFalse(rules.validateFirstName("José"));
    }

    @Test
    public void permitDatesConvertBetweenFormatsAndBadInputGivesEmpty() {
        assertEquals("Dec 12, 2026",
                DateUtils.INSTANCE.getFormattedDateForPermitData("2026-12-12", "yyyy-MM-dd", "MMM dd, yyyy"));
        // Input that does not match the source pattern, or null, gives "" rather than an
        // exception.
        assertEquals("", DateUtils.INSTANCE.getFormattedDateForPermitData("12/12/2026", "yyyy-MM-dd", "MMM dd, yyyy"));
        assertEquals("", DateUtils.INSTANCE.getFormattedDateForPermitData(null, "yyyy-MM-dd", "MMM dd, yyyy"));
    }
}
