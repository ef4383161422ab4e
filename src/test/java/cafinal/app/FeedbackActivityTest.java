package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        List<String> got = StubServer.received("feedback");
        assertEquals(1, got.size());
        assertTrue(got.get(0).contains("\"user_email\":\"" + EMAIL + "\""));
        assertTrue(got.get(0).contains("\"feedback\":\"More RTP videos, please\""));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you for your feedback!", shadowOf(thanks).getMessage().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.feedback)).getText().toString());
    }

    @Test
    public void feedback_emptyIsRefusedAndNothingSent() throws Exception {
        signIn();
        submit("");
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(StubServer.received("feedback").isEmpty());
    }
}
