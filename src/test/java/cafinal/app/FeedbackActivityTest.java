/*
 * Drives the feedback screen end to end against the stub server. Each test signs in, types text
 * and clicks submit through submit, then waits for dialogs, toasts or recorded requests. A
 * progress dialog stays as the latest dialog unless a thanks alert replaces it, so the tests tell
 * success from failure by whether the latest dialog is still a ProgressDialog. Tests that stop the
 * stub server restart it in finally, so later tests find it running.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import activities.FeedbackActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class FeedbackActivityTest extends AppTestBase {

    /**
     * Builds the activity through the full lifecycle with setup so its views exist, fills the
     * feedback field and clicks submit. The caller does any waiting.
     */
    private FeedbackActivity submit(String text) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback)).setText(text);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    @Test
    public void feedback_sendsTheTextWithTheEmailAndThanks() throws Exception {
        signIn();
        FeedbackActivity activity = submit("More RTP videos, please");
        // ProgressDialog extends AlertDialog, so a plain non-null check would already pass while
        // the spinner shows. Waiting for a non-progress alert waits for the server's answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        List<String> got = StubServer.received("feedback");
        assertEquals(1, got.size());
        assertTrue(got.get(0).contains("\"user_email\":\"" + EMAIL + "\""));
        assertTrue(got.get(0).contains("\"feedback\":\"More RTP videos, please\""));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you for your feedback!", shadowOf(thanks).getMessage().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click, so the field is cleared before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.feedback)).getText().toString());
    }

    @Test
    public void feedback_refusedOrUnsentIsToldAndNoThanksShown() throws Exception {
        signIn();
        submit("   ");
        // Whitespace passes the local empty check, so the progress dialog appears. The wait ends
        // once that dialog is no longer on top or no longer showing.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Feedback could not be submitted, please try again", ShadowToast.getTextOfLatestToast());
        // Still the progress dialog on top, so no thanks alert replaced it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        StubServer.stop();
        try {
            // Clears the earlier failure toast, so the next assertion can only pass on a new one.
            ShadowToast.reset();
            submit("More RTP videos, please");
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Feedback could not be submitted, please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void feedback_screenLeftBeforeTheAnswerShowsNothingMore() throws Exception {
        signIn();
        submit("More RTP videos, please").finish();
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true); // runs after the submission
        waitFor(() -> done[0]);
        // Once done is set, the submission's result is pending on the main looper; idling delivers
        // it to the already finished activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StubServer.received("feedback").size());
        // The progress dialog is still on top: nothing new was shown for the finished screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void feedback_emptyIsRefusedAndNothingSent() throws Exception {
        signIn();
        submit("");
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());
        // Empty text is refused before any dialog is created.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(StubServer.received("feedback").isEmpty());
    }
}
