/*
 * Checks the two e-mail forms reached from the side menu: feedback and report an issue. Each test
 * opens a form from MainActivity, fills fields with the inherited type helper and taps send. It
 * then compares the SendEmailRequest objects returned by
 * AmazonSimpleEmailServiceClient.getSentRequests before and after the send. Feedback answers with
 * an alert fragment whose reason text alertText reads; a report answers with a toast and finishes
 * its activity. The list may already hold earlier mails, so each test records its size first and
 * reads only from that index on.
 */
package com.app.bart.ui.myBart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.ui.reportIssue.ReportIssueMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Feedback and report an issue, from the side menu: each goes out as an e-mail (SES stand-in). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends SignedInTest {

    @Test
    public void feedbackIsSentAndShowsTheSuccessAlert() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // android.R.id.content is the activity's content root, so every form field can be found
        // under it.
        View form = feedback.findViewById(android.R.id.content);
        type(form, R.id.etName, "Ansel Brook");
        type(form, R.id.etEmail, "ansel.brook@example.com");
        type(form, R.id.etSubject, "Lift at Harbor Point");
        type(form, R.id.etMessage, "The lift to platform 2 chimes but the doors stay shut.");
        // The count before sending marks the index where this send's mail will land.
        int before = sent().size();
        feedback.findViewById(R.id.tvSendFeedback).performClick();

        waitFor(() -> shown(feedback, AlertPaymentMethods.class) != null);
        assertEquals(feedback.getString(R.string.email_success), alertText(feedback));
        // Index before is the first mail added by this send.
        SendEmailRequest mail = sent().get(before);
        assertEquals("Lift at Harbor Point", mail.getMessage().getSubject().getData());
        assertTrue(mail.getMessage().getBody().getText().getData().startsWith("The lift to platform 2"));
        // The reply-to address joins the name and the email as Name<email>, with no space between
        // them.
        assertEquals(Collections.singletonList("Ansel Brook<ansel.brook@example.com>"), mail.getReplyToAddresses());
    }

    @Test
    public void feedbackWithNoMessageGetsTheAppsMessage() throws Exception {
        FeedbackActivity feedback = openFeedback();
        View form = feedback.findViewById(android.R.id.content);
        type(form, R.id.etName, "Ansel Brook");
        type(form, R.id.etEmail, "ansel.brook@example.com");
        type(form, R.id.etSubject, "Lift at Harbor Point");
        int before = sent().size();
        feedback.findViewById(R.id.tvSendFeedback).performClick();

        waitFor(() -> shown(feedback, AlertPaymentMethods.class) != null);
        // A missing message is caught in the app: the alert shows the app's own string and no mail
        // is added.
        assertEquals(feedback.getString(R.string.enter_msg), alertText(feedback));
        assertEquals(before, sent().size());
    }

    @Test
    public void reportIsSentWithTheSignedInAddress() throws Exception {
        // Only the report tests sign in, because the report's reply-to address comes from the
        // signed-in account rather than from a field.
        startSignedIn(EMAIL, PASSWORD);
        ReportIssueMainActivity report = openReport();
        type(report.findViewById(android.R.id.content), R.id.etComment, "Broken ticket machine at Civic Plaza.");
        int before = sent().size();
        report.findViewById(R.id.tvSendComments).performClick();

        // Success finishes the report activity, so isFinishing signals that the send has
        // completed.
        waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.isssue_reported_success), ShadowToast.getTextOfLatestToast());
        SendEmailRequest mail = sent().get(before);
        // The subject is the app's fixed report string; the user does not type it.
        assertEquals(report.getString(R.string.report_issue), mail.getMessage().getSubject().getData());
        assertEquals("Broken ticket machine at Civic Plaza.", mail.getMessage().getBody().getText().getData());
        assertEquals(Collections.singletonList(EMAIL), mail.getReplyToAddresses());
    }

    /** The screen turns before the comment is sent: the report page the app restores sends it. */
    @Test
    public void reportIsSentAfterTheScreenTurns() throws Exception {
        startSignedIn(EMAIL, PASSWORD);
        main.findViewById(R.id.tvReportIssue).performClick();
        ActivityController<ReportIssueMainActivity> controller = Robolectric.buildActivity(
                ReportIssueMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity as a configuration change would, and
        // controller.get then returns the new instance; typing into the old one would not reach
        // the restored page.
        controller.recreate();
        ReportIssueMainActivity report = controller.get();
        type(report.findViewById(android.R.id.content), R.id.etComment, "Broken ticket machine at Civic Plaza.");
        int before = sent().size();
        report.findViewById(R.id.tvSendComments).performClick();

        waitFor(report::isFinishing);
        // Exactly one mail is added, so the restored page sends once and the destroyed instance
        // sends nothing.
        assertEquals(before + 1, sent().size());
    }

    @Test
    public void reportWithNoCommentGetsTheAppsMessage() throws Exception {
        // This test is not signed in; it only needs a main screen to reach the side menu.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReportIssueMainActivity report = openReport();
        int before = sent().size();
        report.findViewById(R.id.tvSendComments).performClick();

        // An empty comment is refused with a toast before anything is sent.
        assertEquals(report.getString(R.string.enter_comments), ShadowToast.getTextOfLatestToast());
        assertEquals(before, sent().size());
    }

    private FeedbackActivity openFeedback() {
        // main is the inherited field that openReport and the other helpers read, so it is
        // reassigned here rather than kept local.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvGiveFeedback).performClick();
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private ReportIssueMainActivity openReport() {
        // openReport uses whatever main holds, so the caller must set it first, either by signing
        // in as the report tests do or by building MainActivity directly.
        main.findViewById(R.id.tvReportIssue).performClick();
        return Robolectric.buildActivity(ReportIssueMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String alertText(FeedbackActivity feedback) {
        return ((TextView) shown(feedback, AlertPaymentMethods.class).requireView().findViewById(R.id.tvFailReason))
                .getText().toString();
    }

    private static List<SendEmailRequest> sent() {
        return AmazonSimpleEmailServiceClient.getSentRequests();
    }
}
