/*
 * Hosts one content screen at a time in the flcontent container, chosen in onCreate from the
 * show_type extra of the launching intent: study material, important files, question papers, the
 * about page, or bundled reviews. Drawer taps go through selectedItemDrawer, which can relaunch
 * this same activity with another show_type, open web or class-list screens, or log out; any other
 * item seeds the deck database from a raw JSON file and shows the deck fragment. When the
 * application holds a current coupon, a countdown started in onCreate and kept in cnt updates the
 * expiry label every second until onDestroy cancels it. Opened pages are reported to Firebase
 * Analytics through logEvent.
 */
package gallatia.in.cafoundationflashcards;

import activities.MyApplication;
import activities.PaperListActivity;
import activities.RateItDialogFragment;
import activities.WebActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafinal.app.R;

import gallatia.in.studymaterials.ListStudyMaterial;
import gallatia.in.videoclasses.VideoClassesTypeFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import db.DatabaseHelper;

import fragments.MoreReviews;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import models.FlashCard;
import models.FlashDeck;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeckListActivity extends AppCompatActivity {

    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mToggle;
    /**
     * Assigned only when a coupon exists and null otherwise, which is why onDestroy checks it
     * before cancelling.
     */
    private CountDownTimer cnt;
    public int stack_count=0;
    /**
     * The fragment placed in flcontent by the show_type branches of onCreate.
     */
    Fragment sf;
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView gift;
    TextView expiry_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_deck_list);




        NavigationView nvDrawer=(NavigationView) findViewById(R.id.nv);
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer);


        Button buy_btn=(Button)findViewById(R.id.buy_btn);
        gift=(ImageView) findViewById(R.id.gift);

        LinearLayout coupon_container=(LinearLayout)findViewById(R.id.coupon_container);
        expiry_time=(TextView)findViewById(R.id.expiry_time);


        // The purchase page opens inside WebActivity; the URL carries the current course, the
        // signed-in email and the current language as query parameters, read at click time so they
        // reflect whatever MyApplication holds then.
        buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(DeckListActivity.this,WebActivity.class);
                String email=MyApplication.getEmail(getApplicationContext());
                String url="https://www.courses.example/best_courses/3/buy_from_app?product_id="+MyApplication.CURRENT_COURSE+"&em="+email+"&lang="+MyApplication.CURRENT_LANG;
                in.putExtra("url",url);
                startActivity(in);
            }
        });


        // gift was already bound above; this lookup returns the same view.
        gift = (ImageView) findViewById(R.id.gift);

        // The coupon banner, gift icon and countdown appear only while MyApplication holds a
        // coupon; otherwise these views keep their layout visibility and no timer is created.
        if (MyApplication.current_coupon != null) {
            coupon_container.setVisibility(View.VISIBLE);
            gift.setVisibility(View.VISIBLE);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.show_discount_popup(DeckListActivity.this);
                }
            });

            Date expiry_d = MyApplication.current_coupon.getExpiry();
            Date today_date = new Date();

            // Milliseconds left until the coupon expires, plus one second. Example: an expiry
            // 3,725,000 ms away gives a 3,726,000 ms timer ticking every 1000 ms. If the coupon
            // expired more than a second ago the span is zero or less and CountDownTimer goes
            // straight to onFinish.
            long diff = expiry_d.getTime() - today_date.getTime();
            diff += 1000;


            cnt = new CountDownTimer(diff, 1000) {

                // Splits the remaining time into whole hours, minutes and seconds by integer
                // division. Example: 3,725,400 ms gives 3725 s, so 1 hour with 125 s left, then 2
                // minutes and 5 seconds, shown as "EXPIRES IN - 01:02:05". Hours are not wrapped
                // at 24, so a coupon two days away shows 48 or more hours.
                public void onTick(long millisUntilFinished) {
                    int secs = (int) (millisUntilFinished / 1000);
                    final int hours = secs / 3600;
                    secs = secs - (hours * 60 * 60);
                    final int minutes = secs / 60;
                    secs = secs - (minutes * 60);

                    final int seconds = secs;

                    // The text update is posted to the main looper with zero delay, so it runs
                    // after this callback returns rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("EXPIRES IN - " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                        }
                    }, 0);

                }

                // The direct setText below runs first and the posted runnable runs afterwards on
                // the looper, so the label ends up reading "OFFER EXPIRED".
                public void onFinish() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("OFFER EXPIRED");
                        }
                    }, 0);
                    expiry_time.setText("Offer Expired!");
                }
            };
            // The timer is cancelled in onDestroy, so it stops writing to expiry_time once the
            // screen is gone.
            cnt.start();

        }


        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // header_text replaces the title with a custom view centred horizontally and filling the
        // bar height.
        View v = inflator.inflate(R.layout.header_text, null);
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        actionBar.setCustomView(v,layoutParams
        );

        TextView header_txt=(TextView)v.findViewById(R.id.header_txt);
        header_txt.setMovementMethod(BetterLinkMovementMethod.newInstance());
        // Phone numbers in the header text become tel: links, which the click listener below sends
        // to the dialer.
        Linkify.addLinks(header_txt, Linkify.PHONE_NUMBERS);
        // Link clicks are handled only for tel: links, which open the dialer without placing a
        // call. Returning false lets the movement method go on with its default handling for every
        // other link.
        BetterLinkMovementMethod.linkify(15,DeckListActivity.this).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                if (url.startsWith("tel:")) {
                    MyApplication.log_visit(DeckListActivity.this, "Call Clicked",new Date());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                    return true;
                }

                return false;
            }
        });



        // The toggle ties the drawer to the home button: syncState draws the drawer icon for the
        // current open or closed state, and onOptionsItemSelected forwards home presses to it.
        mToggle=new ActionBarDrawerToggle(this,mDrawerlayout,R.string.open,R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);
        mToggle.syncState();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupDrawerContent(nvDrawer);

        // The launching intent must carry a show_type extra. Each branch builds a fresh fragment,
        // replaces flcontent without adding a back stack entry, and logs the page; a value
        // matching no branch leaves flcontent unchanged.
        if (getIntent().getExtras().getString("show_type").equals("imp_files")) {
            MyApplication.log_visit(getApplicationContext(), "Opened Imp. Files",new Date());
            sf=new ListStudyMaterial();
            Bundle bundle= new Bundle();
            bundle.putString("type", "IMPFILES");
            sf.setArguments(bundle);
            FragmentManager fm=getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("imp_files", "6");

        }
        else if (getIntent().getExtras().getString("show_type").equals("studymat")) {
            MyApplication.log_visit(getApplicationContext(), "Opened Study Mat",new Date());
            sf=new ListStudyMaterial();
            Bundle bundle= new Bundle();
            bundle.putString("type", "STUDYMAT");
            sf.setArguments(bundle);
            FragmentManager fm=getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("studymat", "4");
        }
        else if (getIntent().getExtras().getString("show_type").equals("about")) {
            sf=new AboutApp();
            FragmentManager fm=getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("about", "5");
        }
        else if (getIntent().getExtras().getString("show_type").equals("question_papers")) {
            MyApplication.log_visit(getApplicationContext(), "Opened Qn Papers",new Date());
            sf=new ListStudyMaterial();
            Bundle bundle= new Bundle();
            bundle.putString("type", "QP");
            sf.setArguments(bundle);
            FragmentManager fm=getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("question_papers", "6");
        }
        else if (getIntent().getExtras().getString("show_type").equals("more_reviews")) {
            MyApplication.log_visit(getApplicationContext(), "Opened More Reviews",new Date());
            // The reviews text is stored in the shared MyApplication.reviews field before
            // MoreReviews is created.
            MyApplication.reviews = readTxt(R.raw.reviews);
            sf=new MoreReviews();
            FragmentManager fm=getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.flcontent, sf).commit();
            logEvent("more_reviews", "6");

            // The rev_container header is hidden only on the reviews page.
            LinearLayout head=(LinearLayout)findViewById(R.id.rev_container);
            head.setVisibility(View.GONE);

        }


    }

    /**
     * Copies a raw resource into memory one byte at a time and decodes it with the platform
     * default charset through ByteArrayOutputStream.toString. If reading throws, the error is
     * printed and whatever bytes were read so far are returned.
     */
    private String readTxt(int id){

        InputStream inputStream = getResources().openRawResource(id);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();

    }

    /**
     * Handles one drawer item. The question papers, study material, important files and about
     * items start another DeckListActivity with the matching show_type, so each choice stacks a
     * new instance over this one instead of swapping the fragment here.
     */
    public void selectedItemDrawer(MenuItem item){

        switch (item.getItemId()){

            // Logging out clears both preference files and deletes the flash_cards database before
            // the login screen opens in a new task, so no signed-in screen stays on the back stack.
            case R.id.logout:

                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();

                SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
                editor1.clear();
                editor1.commit();

                Toast.makeText(getApplicationContext(),"Logged out!", Toast.LENGTH_SHORT).show();

                getApplicationContext().deleteDatabase("flash_cards");

                startActivity(new Intent(this,LogIn.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();

                break;
            case R.id.qp:
                Intent qp = new Intent(this,DeckListActivity.class);
                qp.putExtra("show_type","question_papers");
                startActivity(qp);
                break;
            case R.id.study_material:
                Intent sm = new Intent(this,DeckListActivity.class);
                sm.putExtra("show_type","studymat");
                startActivity(sm);
                break;
            case R.id.imp_files:
                Intent imp_f = new Intent(this,DeckListActivity.class);
                imp_f.putExtra("show_type","imp_files");
                startActivity(imp_f);
                break;
            case R.id.articles:
                Intent article_intent=new Intent(this,WebActivity.class);
                article_intent.putExtra("url","https://www.courses.example/important_articles?exam_id=1");
                startActivity(article_intent);
                break;


            case R.id.free_videos:
                Intent freevideos=new Intent(this,PaperListActivity.class);
                freevideos.putExtra("page_type", "free_classes");
                startActivity(freevideos);
                break;
            case R.id.my_courses:
                Intent mycls=new Intent(this,PaperListActivity.class);
                mycls.putExtra("page_type", "my_classes");
                startActivity(mycls);
                break;
            case R.id.buy_courses:
                Intent buycls=new Intent(this,PaperListActivity.class);
                buycls.putExtra("page_type", "buy_classes");
                startActivity(buycls);
                break;
            case R.id.discussion:
                Intent disc=new Intent(this,WebActivity.class);
                disc.putExtra("url","https://www.courses.example/forum/answers/category/ca-final");
                startActivity(disc);
                break;

            case R.id.about:
                Intent about_cafinal_flashcards = new Intent(this,DeckListActivity.class);
                about_cafinal_flashcards.putExtra("show_type","about");
                startActivity(about_cafinal_flashcards);
                break;

            // CLEAR_TOP finishes any activities above an existing HomePageActivity in its task, so
            // going home drops the screens stacked by earlier drawer choices.
            case R.id.home_l:
                Intent home= new Intent(this,HomePageActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                break;

            // Items not matched above land here. The deck table is filled from the bundled JSON
            // only when it holds no decks, so seeding happens on first use and again after logout
            // deletes the database. A new DeckFragment then replaces flcontent, and the item is
            // checked and its title becomes the activity title.
            default:
                Fragment myFragment = null;
                DatabaseHelper dh = new DatabaseHelper(this);
                if (dh.getAllDecks().isEmpty())
                    load_decks(dh);

                try {
                    myFragment = DeckFragment.class.newInstance();
                    if (myFragment instanceof  ListStudyMaterial) {
                        sf = myFragment;
                    } else if (myFragment instanceof  VideoClassesTypeFragment) {
                        sf = myFragment;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.flcontent,myFragment).commit();

                item.setChecked(true);
                setTitle(item.getTitle());

        }

    }


    /**
     * Loads the flash decks of res/raw/flash_cards in one transaction.
     */
    private void load_decks(DatabaseHelper dh){
        // Expects a JSON array of objects, each with a name and a cards array whose entries need
        // title and description. A missing key or malformed JSON throws before
        // setTransactionSuccessful, so endTransaction rolls back every deck and card inserted in
        // this call.
        SQLiteDatabase db = dh.getWritableDatabase();
        db.beginTransaction();
        try {
            JSONArray decks = new JSONArray(readTxt(R.raw.flash_cards));
            for (int i = 0; i < decks.length(); i++) {
                FlashDeck deck = new FlashDeck();
                deck.setName(decks.getJSONObject(i).getString("name"));
                // The long row id returned by insertDeck is narrowed to int and becomes the
                // deck_id of each card in this deck.
                int deck_id = (int) dh.insertDeck(deck, db);
                JSONArray cards = decks.getJSONObject(i).getJSONArray("cards");
                for (int j = 0; j < cards.length(); j++) {
                    FlashCard card = new FlashCard();
                    card.setDeck_id(deck_id);
                    card.setTitle(cards.getJSONObject(j).getString("title"));
                    card.setDescription(cards.getJSONObject(j).getString("description"));
                    dh.insertCard(card, db);
                }
                // Records each deck's card count after its cards are inserted. Example: a deck
                // whose cards array has 12 entries gets a total of 12.
                dh.update_total(deck_id, cards.length(), db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    @Override
    public void onBackPressed() {

        // Transactions made in this activity never add back stack entries, so unless other code
        // adds some, the count is zero and back finishes the activity.
        int count=getSupportFragmentManager().getBackStackEntryCount();

        if (count==0){
            finish();
        }else {
            getSupportFragmentManager().popBackStackImmediate();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the rating dialog is requested each time the screen returns
        // while the flag is set.
        if (MyApplication.is_downloaded)
            RateItDialogFragment.show(this,getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cnt != null)
            cnt.cancel();
    }

    private void setupDrawerContent(NavigationView nvDrawer){
        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // The drawer closes before the item is handled; returning true marks the
                        // item as selected in the navigation view.
                        mDrawerlayout.closeDrawers();
                        selectedItemDrawer(item);



                        return true;
                    }
                }
        );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; every other item goes
        // to the default handling.
        if(mToggle.onOptionsItemSelected(item)){
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the FirebaseAnalytics instance on each call and sends a SELECT_CONTENT event with
     * the given id, the page name and content type "fragment". The ids are not unique: imp_files,
     * question_papers and more_reviews all send "6".
     */
    public void logEvent( String page_name,String id) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, page_name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


    /**
     * Opens PaperListActivity with is_pro set to 0 and no page_type extra, unlike the drawer's
     * class entries, which each pass a page_type.
     */
    public void show_course() {
        Intent intent = new Intent(this, PaperListActivity.class);

        intent.putExtra("is_pro", 0);

        this.startActivity(intent);
    }

}
