/*
 * Signs in as an account with one plate, opens the plate sheet from the Parking tab, and adds a
 * second plate through a plain dialog. It then deactivates that plate. Throughout, the test checks
 * the list rows and the tab's subheading, which lists the active plates.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.ui.parking.addLicenceNumber.AddLicenceNumberFragment;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Licence plates, from the Parking tab's licence row: add one, deactivate it. */
@RunWith(RobolectricTestRunner.class)
public class LicencePlatesTest extends ParkingTest {

    @Test
    public void plateIsAddedThenDeactivated() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("ilse.moravec@example.com", "Cinder!Path55");
        View home = openParkingTab();
        // Waiting for the existing plate confirms the tab's data has loaded before the sheet is
        // opened.
        waitFor(() -> "5ILS705".equals(text(home, R.id.tvLicenseSubHeading)));
        home.findViewById(R.id.rlLicenseView).performClick();
        idle();
        View sheet = plates().requireView();
        RecyclerView list = sheet.findViewById(R.id.rvLicenceNumberAdded);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        sheet.findViewById(R.id.tvAddLicenceNumber).performClick();
        idle();
        // The add form is a plain Dialog rather than a fragment, so it is taken as the latest
        // dialog shown.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtName)).setText("8ILS715");
        add.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The new plate is appended after the existing one, at position 1.
        assertEquals("8ILS715", text(row(list, 1), R.id.tvSavedCard));
        // The subheading joins the active plates with ", " in list order.
        waitFor(() -> "5ILS705, 8ILS715".equals(text(home, R.id.tvLicenseSubHeading)));

        row(list, 1).findViewById(R.id.ivDelete).performClick();
        idle();
        shown(main, PMRemovalConfirmationDialogFragment.class).requireView().findViewById(R.id.tvContinue).performClick();
        // A deactivated plate stays listed; its button changes to the activate label, while row 0
        // still offers deactivation.
        waitFor(() -> main.getString(R.string.activate_clipper).equals(text(row(list, 1), R.id.ivDelete)));
        assertEquals("8ILS715", text(row(list, 1), R.id.tvSavedCard));
        assertEquals(main.getString(R.string.deactive_licence_number), text(row(list, 0), R.id.ivDelete));
        // Once deactivated, the plate drops out of the subheading.
        waitFor(() -> "5ILS705".equals(text(home, R.id.tvLicenseSubHeading)));
    }


    /**
     * Returns null while the sheet is not shown.
     */
    private DialogFragment plates() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AddLicenceNumberFragment.class.getName());
    }
}
