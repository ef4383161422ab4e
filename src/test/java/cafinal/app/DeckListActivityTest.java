/*
 * Exercises DeckListActivity in the modes chosen by its show_type extra: study material and
 * question paper grids loaded from the stub backend, the about page with the reviews list, the
 * flash card decks opened in ShowCardActivity, and the rate prompt shown on resume after a
 * download. The download helpers buy and fetch course 101, open its content screen once per test
 * (kept in the content field), expand the first chapter and download one class at a time, each
 * time waiting for the "Downloaded.." toast. The rate tests then pause and resume the deck screen
 * to see whether the prompt comes back.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import activities.MyApplication;
import activities.PaperContentActivity;
import activities.RateItDialogFragment;
import activities.WebActivity;

import gallatia.in.cafoundationflashcards.AboutApp;
import gallatia.in.cafoundationflashcards.DeckListActivity;
import gallatia.in.cafoundationflashcards.ShowCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class DeckListActivityTest extends AppTestBase {

    private static ActivityController<DeckListActivity> open(String showType) {
        Intent intent = new Intent(app(), DeckListActivity.class).putExtra("show_type", showType);
        // setup() takes the screen through create, start and resume, so what each mode shows on
        // resume is already in place.
        return Robolectric.buildActivity(DeckListActivity.class, intent).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object in, int id) {
        // Looks the id up in an activity or under a view, so both screens and row views can be
        // read.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The grid of the given show_type, laid out once loaded. */
    private static RecyclerView materials(String showType) throws Exception {
        DeckListActivity a = open(showType).get();
        // The view is checked before its adapter, so the condition does not throw while the grid
        // is not yet in the layout.
        waitFor(() -> a.findViewById(R.id.study_material_list) != null
                && ((RecyclerView) a.findViewById(R.id.study_material_list)).getAdapter() != null);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.study_material_list);
        // Without a measure and a layout the grid has no row views, and row() would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void studyMaterial_listsTheTypesNamesAndKinds_tapOpensItsUrl() throws Exception {
        signIn();
        RecyclerView list = materials("studymat");
        // Five rows: the materials from the backend plus the ad row that the next test finds at
        // position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Paper-1 Financial Reporting Module 1", text(row(list, 0), R.id.name).trim());
        assertEquals("STUDY MATERIALS", text(row(list, 0), R.id.content_type));
        row(list, 0).performClick();
        // The grid's context is the activity, whose shadow records the page that the tap started.
        Intent web = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.studyapp.example/materials/fr_module_1.pdf", web.getStringExtra("url"));
    }

    @Test
    public void studyMaterial_nameTagsGiveTheKindsAndTheAdRowIsLast() throws Exception {
        signIn();
        RecyclerView list = materials("studymat");
        // The kind under each name follows the tag carried by the name, e.g. row 2 is a revision
        // test paper and row 3 a mock test paper.
        assertEquals("Nov 2025 Paper-1", text(row(list, 2), R.id.name));
        assertEquals("REVISION TEST PAPERS", text(row(list, 2), R.id.content_type));
        assertEquals("Series 1 Paper-2", text(row(list, 3), R.id.name));
        assertEquals("MOCK TEST PAPERS", text(row(list, 3), R.id.content_type));
        View ad = row(list, 4);
        assertEquals("Ad", text(ad, R.id.name));
        // The ad row hides the kind, spans the whole laid-out width of 1080 and has no click
        // action.
        assertEquals(View.GONE, ad.findViewById(R.id.content_type).getVisibility());
        assertEquals(1080, ad.getWidth());
        assertFalse(ad.hasOnClickListeners());

        list = materials("question_papers");
        // The question paper mode loads its own list, here three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("May 2025 Paper-1", text(row(list, 0), R.id.name).trim());
        assertEquals("QUESTION PAPERS", text(row(list, 0), R.id.content_type));
    }

    @Test
    public void studyMaterial_leavingWhileTheMaterialsLoadIsNoCrash() throws Exception {
        signIn();
        leaveBeforeTheLoadsRun(DeckListActivity.class, new Intent(app(), DeckListActivity.class).putExtra("show_type", "studymat"));
    }

    @Test
    public void aboutAndReviews_aboutShowsTheAppPageAndMoreReviewsListsTheReviews() {
        DeckListActivity about = open("about").get();
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.flcontent) instanceof AboutApp);
        // The reviews container shows on the about page but is hidden in the reviews mode below.
        assertEquals(View.VISIBLE, about.findViewById(R.id.rev_container).getVisibility());

        DeckListActivity reviews = open("more_reviews").get();
        ListView list = (ListView) reviews.findViewById(R.id.review_list);
        // The reviews list has three rows; the first row's name, city and text views are checked
        // one by one.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Priya S.", text(first, R.id.name));
        assertEquals("Pune", text(first, R.id.city));
        assertEquals("The chapter-wise videos made my revision much easier.", text(first, R.id.review));
        assertEquals(View.GONE, reviews.findViewById(R.id.rev_container).getVisibility());
    }

    /** Chooses "Flash cards" in the drawer and returns the deck list. */
    private static ListView decks(DeckListActivity a) {
        ((NavigationView) a.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.flash_cards, 0);
        // Choosing the drawer item posts its work to the main looper, so it is run before the deck
        // list is read.
        idle();
        return (ListView) a.findViewById(R.id.deck_list);
    }

    private static ShowCardActivity openDeck(DeckListActivity a, int position) {
        decks(a).performItemClick(null, position, position);
        // The tap only records the intent; ShowCardActivity is built from that same intent so it
        // opens the tapped deck.
        Intent next = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(ShowCardActivity.class, next).setup().get();
    }

    private static void tap(ShowCardActivity cards, int... ids) {
        for (int id : ids) {
            cards.findViewById(id).performClick();
            // Each tap's posted work runs before the next tap, so taps apply in order.
            idle();
        }
    }

    @Test
    public void flashCards_listsDecksWithKnownCounts_cardFlipsLinksItsSourceAndMarksKnown() {
        DeckListActivity a = open("about").get();
        ListView list = decks(a);
        assertEquals(2, list.getAdapter().getCount());
        // Each deck's label counts known cards out of its total; a fresh deck knows none.
        assertEquals("Accounts basics (0/3 known)", list.getAdapter().getItem(0));
        assertEquals("Business economics terms (0/3 known)", list.getAdapter().getItem(1));

        ShowCardActivity cards = openDeck(a, 0);
        String first = text(cards, R.id.txtWord_cardfront);
        // A card not yet answered shows the NEW category.
        assertEquals("NEW", text(cards, R.id.txtCategory_cardfront));
        // The back of the card stays hidden until the meaning is asked for, and then shows the
        // same word as the front.
        assertFalse(cards.findViewById(R.id.txtWord_cardback).isShown());
        tap(cards, R.id.btnViewMeaning_cardfront);
        assertTrue(cards.findViewById(R.id.txtWord_cardback).isShown());
        assertEquals(first, text(cards, R.id.txtWord_cardback));

        tap(cards, R.id.link1);
        Intent source = shadowOf(cards).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        // The card's link opens its source document with a plain view intent.
        assertEquals("https://resource.cdn.icai.org/46597bosfnd-p1-cp1-u3.pdf", source.getDataString());

        tap(cards, R.id.btnYes_cardback);
        // Marking a card known moves on to another card.
        assertFalse(first.equals(text(cards, R.id.txtWord_cardfront)));
        // The drawer action is run again so the deck list is rebuilt with the new counts.
        list = decks(a);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Accounts basics (1/3 known)", list.getAdapter().getItem(0));
    }

    @Test
    public void flashCards_notKnownUndoesKnownNextKeepsItAndTheLastCardCloses() {
        DeckListActivity a = open("about").get();
        ShowCardActivity cards = openDeck(a, 1);
        // Three cards marked known in a row reach the end of the deck, which closes the screen and
        // gives 3/3.
        tap(cards, R.id.btnYes_cardback, R.id.btnYes_cardback, R.id.btnYes_cardback);
        assertTrue(cards.isFinishing());
        assertEquals("Business economics terms (3/3 known)", decks(a).getAdapter().getItem(1));

        cards = openDeck(a, 1);
        // On reopening, the first card shows KNOWN, and "no" takes it back to unknown, giving 2/3.
        assertEquals("KNOWN", text(cards, R.id.txtCategory_cardfront));
        // The two "next" taps pass the other cards without changing their state, and after the
        // last one the screen closes.
        tap(cards, R.id.btnNo_cardback, R.id.btnnext, R.id.btnnext);
        assertTrue(cards.isFinishing());
        assertEquals("Business economics terms (2/3 known)", decks(a).getAdapter().getItem(1));
    }

    private static RateItDialogFragment prompt(ActivityController<DeckListActivity> c) {
        // The prompt is a fragment added through the looper, so the looper runs before the
        // fragments are searched; null means no prompt is shown.
        idle();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
            if (f instanceof RateItDialogFragment)
                return (RateItDialogFragment) f;
        return null;
    }

    /**
     * JUnit makes a new test object for each test, so the content screen is built at most once per
     * test.
     */
    private PaperContentActivity content;

    /** Downloads a class of course 101's first chapter on its content screen, as the user does. */
    private void download(int position) throws Exception {
        if (content == null) {
            // The course is bought before its file is fetched, so the stored file is the bought
            // version.
            StubServer.buy(EMAIL, 101);
            fetchCourse();
            Intent intent = new Intent(app(), PaperContentActivity.class).putExtra("course_id", 101);
            content = Robolectric.buildActivity(PaperContentActivity.class, intent).setup().get();
            waitFor(() -> classes().getAdapter() != null);
            // Taps the first chapter's header so the classes that download() clicks are in the
            // list.
            row(classes(), 0).findViewById(R.id.tv_header).performClick();
        }
        // Toasts are cleared so the wait below matches only the toast of this download.
        ShadowToast.reset();
        row(classes(), position).findViewById(R.id.download_icon).performClick();
        waitFor(() -> "Downloaded..".equals(ShadowToast.getTextOfLatestToast()));
    }

    private RecyclerView classes() {
        RecyclerView list = (RecyclerView) content.findViewById(R.id.content_list);
        // Layout runs on every call, since the rows change after the chapter opens and after each
        // download.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    /** Resumes the screen again after a download of the class at that position. */
    private RateItDialogFragment resumeAfterDownload(ActivityController<DeckListActivity> c, int position) throws Exception {
        download(position);
        // Pausing and resuming again makes the screen check for a download on resume once more.
        c.pause().resume();
        return prompt(c);
    }

    @Test
    public void ratePrompt_shownOnResumeAfterADownload_rateNowOpensTheStoreAndStopsIt() throws Exception {
        // The download comes before the deck screen opens, so its first resume already shows the
        // prompt.
        download(1);
        ActivityController<DeckListActivity> c = open("about");
        RateItDialogFragment prompt = prompt(c);
        assertEquals(MyApplication.rate_msg, text(prompt.getView(), R.id.rate_msg));
        prompt.getView().findViewById(R.id.ratenow).performClick();
        Intent store = shadowOf(c.get()).getNextStartedActivity();
        // "Rate now" opens the app's store page, built from the package name.
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        // The prompt closes and the download flag is cleared; after rating, a later download
        // brings no prompt.
        assertNull(prompt(c));
        assertFalse(MyApplication.is_downloaded);
        assertNull(resumeAfterDownload(c, 2));
    }

    @Test
    public void ratePrompt_rateNowWithoutAStoreClosesThePrompt() throws Exception {
        ActivityController<DeckListActivity> c = open("about");
        RateItDialogFragment.show(c.get(), c.get().getSupportFragmentManager());
        // With activity checks on, a start with no matching activity throws; the prompt must close
        // even then.
        shadowOf(app()).checkActivities(true);
        prompt(c).getView().findViewById(R.id.ratenow).performClick();
        assertNull(prompt(c));
    }

    @Test
    public void ratePrompt_notShownWithoutADownload_laterAsksAgainNeverDoesNot() throws Exception {
        ActivityController<DeckListActivity> c = open("about");
        // A fresh screen with no download shows no prompt.
        assertNull(prompt(c));
        // "Later" closes the prompt and clears the flag, yet the next download asks again.
        resumeAfterDownload(c, 1).getView().findViewById(R.id.later).performClick();
        assertNull(prompt(c));
        assertFalse(MyApplication.is_downloaded);
        // "No way" closes it too, and after it a further download shows no prompt.
        resumeAfterDownload(c, 2).getView().findViewById(R.id.noway).performClick();
        assertNull(resumeAfterDownload(c, 3));
    }
}
