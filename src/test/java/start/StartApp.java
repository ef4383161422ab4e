package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start command, not a test: {@code mvn -q -Pstart test [-Dstart.email=E] [-Dstart.tap="Buy classes"]}.
 * Runs the app as Android does, under Robolectric, against the stub backend: Robolectric creates
 * MyApplication, the manifest's launcher activity goes through its lifecycle, and what the screen shows
 * is printed, and drawn to target/<Activity>.png. With start.tap, the button of that text is tapped and
 * the screen it opens printed too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub server must be up before the launcher activity starts, so the app's first calls
        // reach it.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The email is stored where LogIn stores it ("user" / "email"), so the app starts signed
        // in. An empty value leaves the preferences untouched.
        String email = System.getProperty("start.email", "");
        if (!email.isEmpty())
            app.getSharedPreferences("user", 0).edit().putString("email", email).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        String tap = System.getProperty("start.tap", "");
        if (!tap.isEmpty()) {
            View button = find(activity.getWindow().getDecorView(), tap);
            // An unknown button text only prints a note, and the run still ends normally.
            if (button == null) {
                System.out.println("No button \"" + tap + "\" on this screen.");
            } else {
                button.performClick();
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                // Only a screen the tap started is opened. A tap that changes the current screen
                // prints nothing more.
                if (next != null)
                    open(next);
            }
        }
        StubServer.stop();
    }

    /** Starts the activity of the intent, lets its work finish, prints it, and follows a screen it hands on to. */
    private static Activity open(Intent intent) throws Exception {
        // This needs an explicit intent, because getComponent() is null for an implicit one.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Settling before printing puts the background results on screen.
        settle();
        System.out.println("=== " + cls.getSimpleName());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if that size
        // is 0.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + cls.getSimpleName() + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] target/" + cls.getSimpleName() + ".png");
        // Toasts are not reset between screens, so this may repeat a toast shown by an earlier
        // screen.
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // A screen that finishes and hands on, such as a launcher that forwards, is followed until
        // some screen stays open.
        if (activity.isFinishing() && next != null)
            return open(next);
        return activity;
    }

    /** Runs the main looper while the app's background tasks finish. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 100 ms give background work about 4 seconds. Later results are not printed
        // or drawn.
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(View v) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }

    private static View find(View v, String text) {
        // The match is on the exact, case-sensitive text, including hidden views, and the first
        // match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
