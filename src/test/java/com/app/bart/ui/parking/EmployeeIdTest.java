/*
 * Signs in, opens the employee form from the Parking tab's link, and saves an id entered in two
 * parts and confirmed. The link text then shows the joined id. Reopening the form shows the saved
 * parts and a delete link, and deleting brings back the original prompt.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.app.bart.R;
import com.app.bart.ui.parking.addBartEmployeeId.AddBartEmployeeIdFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BART employee id, from the Parking tab's employee link: add, then remove. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeIdTest extends ParkingTest {

    @Test
    public void employeeIdIsAddedThenRemoved() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("tobias.renfrew@example.com", "Alder#Brook44");
        View home = openParkingTab();
        assertEquals(main.getString(R.string.if_you_are_a_bart_employee_click_here), text(home, R.id.tvBartEmployee));

        home.findViewById(R.id.tvBartEmployee).performClick();
        idle();
        View form = employeeForm().requireView();
        // On first open no id is saved, so the delete link is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.tvDeleteEmployeeId).getVisibility());
        // The two parts, 4821 and 736, come back joined as 4821736 after the label and a colon.
        type(form, R.id.etBartEmployeeNumberPart1, "4821");
        type(form, R.id.etBartEmployeeNumberPart2, "736");
        type(form, R.id.etConfirmBartEmployeeNumberPart1, "4821");
        type(form, R.id.etConfirmBartEmployeeNumberPart2, "736");
        form.findViewById(R.id.tvAddEmployeeId).performClick();
        // employeeForm() returns null once the form is no longer added, so this waits for the save
        // to close it.
        waitFor(() -> employeeForm() == null);
        assertEquals(main.getString(R.string.bart_employee_id) + ":4821736", text(home, R.id.tvBartEmployee));

        home.findViewById(R.id.tvBartEmployee).performClick();
        idle();
        View again = employeeForm().requireView();
        // The reopened form is prefilled with the saved first part.
        assertEquals("4821", text(again, R.id.etBartEmployeeNumberPart1));
        again.findViewById(R.id.tvDeleteEmployeeId).performClick();
        waitFor(() -> employeeForm() == null);
        assertEquals(main.getString(R.string.if_you_are_a_bart_employee_click_here), text(home, R.id.tvBartEmployee));
    }

    /**
     * Returns null unless the tagged fragment is found and still added, so a dismissed form counts
     * as closed.
     */
    private DialogFragment employeeForm() {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AddBartEmployeeIdFragment.class.getName());
        return f != null && f.isAdded() ? f : null;
    }
}
