/*
 * Walks a user with a pending permit migration through each migration screen in order, building
 * each activity from the intent the previous one starts. chooseMonthlyPermit clears earlier
 * starts, taps the permit tile and the Monthly choice, and returns the intent the Parking tab
 * starts. next asserts the class of the very next started intent and sets that activity up. A
 * final chooseMonthlyPermit call checks that the Monthly choice now leads to the permit details
 * screen instead.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.ui.parking.addLicenceNumber.AddLicenceNumberMigrationActivity;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity;
import com.app.bart.ui.parking.parkingMain.AddPhoneNumberMigrationActivity;
import com.app.bart.ui.parking.parkingMain.MigrationSuccessActivity;
import com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A monthly permit bought before the app (pending_permit_migration): choosing the monthly permit
 * opens the migration: the cards, the plate (the migrated one edited), the phone, the confirm and
 * the success screen; the next monthly permit tap then goes to the permit screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PermitMigrationTest extends ParkingTest {

    @Test
    public void migrationTakesPlatePhoneAndConfirmThenSucceeds() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("marit.okonkwo@example.com", "Saltmarsh#Eddy99");
        View home = openParkingTab();

        // The first choice must start the migration, marked by an isMigration extra set to true;
        // if the extra is absent, the default false fails the check.
        Intent started = chooseMonthlyPermit(home);
        assertTrue(started.getBooleanExtra("isMigration", false));
        MonthlyPermitPaymentActivity cards = Robolectric.buildActivity(MonthlyPermitPaymentActivity.class, started).setup().get();
        RecyclerView cardList = cards.findViewById(R.id.rvCardsAdded);
        // The account already holds two saved cards, and submit is pressed only once both are
        // listed.
        waitFor(() -> cardList.getAdapter().getItemCount() == 2);
        cards.findViewById(R.id.tvSubmit).performClick();

        AddLicenceNumberMigrationActivity plates = next(cards, AddLicenceNumberMigrationActivity.class);
        RecyclerView list = plates.findViewById(R.id.rvLicenceNumberAdded);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("4MAR709", text(row(list, 0), R.id.tvSavedCard));
        // The migrated plate 4MAR709 is changed in the edit dialog to 4MAR790, and the row must
        // show the new plate before the flow continues.
        row(list, 0).findViewById(R.id.ivEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etEnterLicenceNumber)).setText("4MAR790");
        edit.findViewById(R.id.tvAdd).performClick();
        waitFor(() -> "4MAR790".equals(text(row(list, 0), R.id.tvSavedCard)));
        plates.findViewById(R.id.tvAddLicenceNumber).performClick();

        AddPhoneNumberMigrationActivity phone = next(plates, AddPhoneNumberMigrationActivity.class);
        // The phone number goes into the field with id etLicenceInfo, found under this screen's
        // content view.
        type(phone.findViewById(android.R.id.content), R.id.etLicenceInfo, "5105551709");
        phone.findViewById(R.id.tvContinue).performClick();

        MigrationSuccessActivity success = next(phone, MigrationSuccessActivity.class);
        // The success screen is checked by its continue button being visible.
        assertEquals(View.VISIBLE, success.findViewById(R.id.tvContinue).getVisibility());

        Intent permit = chooseMonthlyPermit(home);
        assertEquals(MonthlyPermitDetailsActivity.class.getName(), permit.getComponent().getClassName());
    }

    /** The permit tile, then "Monthly" in its chooser: the activity the Parking tab starts. */
    private Intent chooseMonthlyPermit(View home) throws InterruptedException {
        // Clearing first keeps earlier starts from main from being taken for the one this tap
        // causes.
        shadowOf(main).clearNextStartedActivities();
        home.findViewById(R.id.rlPayParkingPermit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvMonthlyPermitChoose).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The activity of this class that the given one starts next, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Unlike started in the base class, this skips no other start: the very next intent must
        // be of the expected class.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

}
