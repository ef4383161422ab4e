/*
 * Tests signing in on the LogIn screen and logging out from the navigation drawer, under
 * Robolectric. The sign-in tests type an email, click sign in, and check the "user" preferences,
 * the activity started next and any toast. The log-out test first fills the "user" and "app_prefs"
 * preferences and creates a "flash_cards" database. It then logs out from a PaperListActivity and
 * from a DeckListActivity, and checks that everything was cleared and that LogIn starts as a new,
 * cleared task.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import activities.PaperListActivity;

import gallatia.in.cafoundationflashcards.DeckListActivity;
import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInAndOutTest extends AppTestBase {

    /**
     * setup() takes LogIn through create, start and resume, so its views exist before the text is
     * set. The click then runs the sign-in handler at once, and the returned activity lets a test
     * read its shadow's next started intent and its finishing state.
     */
    private static LogIn signInWith(String email) {
        LogIn login = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.sign_in).performClick();
        return login;
    }

    @Test
    public void signInAndOut_logInStoresTheEmailAndOpensHome() {
        // The surrounding spaces check that the email is trimmed before it is stored: " " + EMAIL
        // + " " must be saved as EMAIL.
        LogIn login = signInWith(" " + EMAIL + " ");
        assertEquals(EMAIL, app().getSharedPreferences("user", 0).getString("email", null));
        assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInAndOut_emptyEmailIsRefused() {
        // Whitespace-only input is expected to count as empty after trimming, so it must be
        // refused like a blank field.
        LogIn login = signInWith("   ");
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        // contains() rather than a null check, so that storing even an empty string would fail the
        // test.
        assertFalse(app().getSharedPreferences("user", 0).contains("email"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInAndOut_drawerLogOutClearsPrefsAndFlashCardsAndOpensLogIn() throws Exception {
        signIn();
        // Seeds a second preferences file so the test can show that log-out clears more than the
        // "user" file.
        app().getSharedPreferences("app_prefs", 0).edit().putBoolean("rated", true).commit();
        // Creates the database file so that its deletion can be checked after log-out.
        app().openOrCreateDatabase("flash_cards", 0, null).close();
        Intent intent = new Intent(app(), PaperListActivity.class).putExtra("page_type", "buy_classes");
        PaperListActivity activity = Robolectric.buildActivity(PaperListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        // Waits until the screen's list has an adapter, so the log-out runs after the screen has
        // set its list up.
        waitFor(() -> list.getAdapter() != null);

        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.logout, 0);

        assertTrue(app().getSharedPreferences("user", 0).getAll().isEmpty());
        assertTrue(app().getSharedPreferences("app_prefs", 0).getAll().isEmpty());
        assertFalse(app().getDatabasePath("flash_cards").exists());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the login screen replaces every signed-in screen, also when logging out from the study pages
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags passes only when both are set, whatever other flags the intent
        // carries: NEW_TASK|CLEAR_TASK|CLEAR_TOP & newTask still equals newTask.
        assertEquals(newTask, login.getFlags() & newTask);
        // Signs in again because the first log-out emptied the "user" preferences.
        signIn();
        Intent about = new Intent(app(), DeckListActivity.class).putExtra("show_type", "about");
        DeckListActivity deck = Robolectric.buildActivity(DeckListActivity.class, about).setup().get();
        ((NavigationView) deck.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertTrue(app().getSharedPreferences("user", 0).getAll().isEmpty());
        assertEquals(newTask, shadowOf(deck).getNextStartedActivity().getFlags() & newTask);
    }
}
