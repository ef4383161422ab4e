package cafinal.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import activities.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * What the tests share: the stub backend, a clean app state, a signed-in user, and running the main
 * looper while the app's background work (AsyncTask, Volley, downloads) finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Every test signs in with this address, and the download URLs and stub purchases are keyed to
     * it.
     */
    protected static final String EMAIL = "student@example.com";

    @BeforeClass
    public static void startBackend() {
        StubServer.start();
    }

    /**
     * The app keeps state in static fields that outlive a single test; each one is put back here
     * so no test depends on the order tests run in.
     */
    @Before
    public void resetState() throws Exception {
        StubServer.reset();
        MyApplication.current_coupon = null;
        MyApplication.is_downloaded = false;
        MyApplication.reviews = null;
        MyApplication.act = null;
        MyApplication.is_pro = 0;
        MyApplication.eng_course_id = 0;
        // The field is private, so it is cleared by reflection; otherwise a value set in an
        // earlier test would carry over.
        Field helper = MyApplication.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void signIn() {
        app().getSharedPreferences("user", 0).edit().putString("email", EMAIL).commit();
    }

    /** Signs in and stores course 101's file as the app does; returns its path. */
    protected static String fetchCourse() throws Exception {
        signIn();
        String path = MyApplication.get_courses_folder(app()) + "/101.db";
        new File(path).getParentFile().mkdirs();
        MyApplication.download_file(app(), "https://www.coursestore.example/online_courses/101/course_file.db?em=" + EMAIL, path);
        return path;
    }

    /** Opens the screen and leaves it before its background loads run, then runs them and what they post. */
    protected static void leaveBeforeTheLoadsRun(Class<? extends Activity> screen, Intent intent) {
        // AsyncTasks queue on this paused executor, so none of them runs until runAll, which comes
        // after the screen is destroyed.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        // Fails if the screen started no background load, since then nothing would have been
        // tested.
        assertTrue(loads.runAll() > 0);
        // Delivers what the loads posted back to the main thread, which now reaches a destroyed
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Measured in real time, because the background work finishes on its own threads rather
        // than on the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper runs before each check, so results already posted are delivered before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
