/*
 * Shows a course's paper content in one of three modes (my, buy or free classes), taken from the
 * launching intent's page_type and passed with course_id to a PaperContentFragment hosted in
 * frag_container. The same mode decides the purchase button's text, which visit is logged and
 * whether the unlock and review areas stay visible. When MyApplication holds a coupon, a gift icon
 * opens the discount popup and a one-second CountDownTimer shows the time left until the coupon
 * expires. onCreate, onResume and onDestroy share that timer through cdt and timer_running. A
 * custom action bar header makes phone numbers dialable, and a navigation drawer routes to other
 * screens or logs the user out.
 */
package activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafinal.app.R;

import gallatia.in.cafoundationflashcards.DeckListActivity;
import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;

import fragments.PaperContentFragment;

import java.util.Date;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class PaperContentActivity extends AppCompatActivity {

    PaperContentFragment frag;
    private LinearLayout frag_container;
    /**
     * Defaults to buy mode when the intent has no page_type extra; onCreate compares it against
     * exactly three strings.
     */
    private String page_type="buy_classes";
    /**
     * Stays 0 when no course_id extra is passed and is forwarded unchanged to the fragment.
     */
    private int course_id=0;
    private LinearLayout unlock_container, review_container;
    private Button unlock;
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerlayout;
    private ProgressDialog pd;
    ImageView gift;
    TextView expiry_time;
    /**
     * Set on the first tick of either countdown and never cleared; onResume reads it together with
     * cdt to avoid starting a second timer.
     */
    boolean timer_running =false;
    /**
     * Kept so onDestroy can cancel the countdown and onResume can tell that one already exists.
     */
    CountDownTimer cdt;
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.paper_content_activity);

        // check if page type and course id are passed
        if(getIntent().hasExtra("page_type"))
            page_type = getIntent().getExtras().getString("page_type");
        if(getIntent().hasExtra("course_id"))
            course_id = getIntent().getExtras().getInt("course_id");

        frag_container = (LinearLayout) findViewById(R.id.frag_container);
        // The fragment gets page_type and course_id as arguments and replaces whatever currently
        // occupies frag_container.
        frag = new PaperContentFragment();
        Bundle bnd = new Bundle();
        bnd.putString("page_type", page_type);
        bnd.putInt("course_id", course_id);
        frag.setArguments(bnd);
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, frag).commit();

        unlock_container = (LinearLayout) findViewById(R.id.unlock_container);
        review_container = (LinearLayout) findViewById(R.id.review_container);

        unlock = (Button) findViewById(R.id.buy_btn);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase page in WebActivity; the query is built at click time from
                // the app-wide current course, the stored email and the current language, so later
                // changes to those are picked up.
                Intent intent = new Intent(PaperContentActivity.this, WebActivity.class);

                String email = MyApplication.getEmail(getApplicationContext());

                intent.putExtra("url","https://www.learning-portal.example/best_courses/13/buy_from_app?product_id="+MyApplication.CURRENT_COURSE+"&em="+email+"&lang="+MyApplication.CURRENT_LANG);
                startActivity(intent);
            }
        });
        // Looks up the same view as unlock, so the text set further down changes the purchase
        // button itself.
        Button buy_btn = (Button) findViewById(R.id.buy_btn);
        gift = (ImageView) findViewById(R.id.gift);
        LinearLayout coupon_con = (LinearLayout) findViewById(R.id.coupon_container);
        expiry_time = (TextView) findViewById(R.id.expiry_time);
        // The coupon row, gift icon and countdown appear here only when a coupon exists at
        // creation; otherwise onResume may add them later.
        if(MyApplication.current_coupon!=null) {
            coupon_con.setVisibility(View.VISIBLE);
            gift.setVisibility(View.VISIBLE);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.show_discount_popup(PaperContentActivity.this);
                }
            });
            Date s = MyApplication.current_coupon.getExpiry();
            Date d = new Date();
            // The duration is the time left until expiry plus one second, ticking every second;
            // for example, an expiry 90 s away gives 91000 ms. An expiry more than a second in the
            // past gives a non-positive duration, which CountDownTimer finishes at once.
            cdt = new CountDownTimer(s.getTime() - d.getTime()+1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    timer_running = true;
                    // Splits the remaining whole seconds into hours, minutes and seconds; for
                    // example, 7507 s gives hours 2, remainder 307, minutes 5 and seconds 7, shown
                    // as 02:05:07. Hours are not capped, so 100 or more print with three digits.
                    int seconds = (int) (millisUntilFinished / 1000);
                    int hours = seconds / (60 * 60);
                    int remainder = (seconds - (hours * 60 * 60));
                    int minutes = remainder / 60;
                    seconds = remainder - (minutes * 60);
                    final int hours_val = hours;
                    final int minutes_val = minutes;
                    final int seconds_val = seconds;
                    // The final copies let the posted Runnable read the values; the label update
                    // is queued on the current thread's looper with no delay.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("EXPIRES IN - " + String.format("%02d", hours_val) + ":" + String.format("%02d", minutes_val) + ":" + String.format("%02d", seconds_val));
                        }
                    }, 0);
                }

                // The label is first set directly, and the queued runnable then runs afterwards
                // and replaces that text, so the posted text is the one left showing.
                public void onFinish() {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("OFFER EXPIRED");
                        }
                    }, 0);
                    expiry_time.setText("Offer Expired!");
                }
            }.start();
        }
        // adjust the text
        if(page_type.equals("my_classes")) {
            MyApplication.log_visit(this,"Visited my content",new Date());
            review_container.setVisibility(View.GONE);
            unlock_container.setVisibility(View.GONE);
        }
        if(page_type.equals("buy_classes")) {
            MyApplication.log_visit(this,"Visited buy content",new Date());
            buy_btn.setText("BUY CLASSES FROM HERE");
        }
        if(page_type.equals("free_classes")) {
            MyApplication.log_visit(this,"Visited free content",new Date());
            buy_btn.setText("BUY FULL CLASSES FROM HERE");
        }

        NavigationView navigationView = findViewById(R.id.nv);
        mDrawerlayout= findViewById(R.id.drawer);
        // The toggle ties the drawer to the action bar's home button and must be added as a drawer
        // listener so its icon follows opening and closing.
        mToggle=new ActionBarDrawerToggle(this,mDrawerlayout,R.string.open, R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);

        recyclerView = findViewById(R.id.course_list);

        //change the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.header_text, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(v,layout);

        TextView header_txt = (TextView) v.findViewById(R.id.header_txt);
        header_txt.setMovementMethod(BetterLinkMovementMethod.newInstance());
        // Turns phone numbers in the header into links; the listener below decides what a tap on
        // them does.
        Linkify.addLinks(header_txt, Linkify.PHONE_NUMBERS);

        //responding on link click
        BetterLinkMovementMethod.linkifyHtml(header_txt).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                // Only tel: links are handled here, by logging a visit and opening the dialer with
                // the number filled in. Other links return false and are left to the movement
                // method's default handling.
                if (url.startsWith("tel:")) {
                    Log.d("AppUser", "Call clicked sending.....");
                    MyApplication.log_visit(PaperContentActivity.this,"Call Clicked",new Date());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                    return true;
                }
                return false;
            }
        });

        // Called after the listener is added, so the toggle icon matches the drawer's current
        // state.
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupDrawerContent(navigationView);
    }

    private void setupDrawerContent(NavigationView navigationView) {

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Closes the drawer before navigating, so it is not left open when the user comes
                // back to this screen.
                mDrawerlayout.closeDrawers();
                selectedItemDrawer(menuItem);
                return true;
            }
        });
    }

    /**
     * Maps each drawer item to a screen, and items without a case do nothing. my_courses sends
     * is_pro instead of page_type, so the list screen gets no page_type extra.
     */
    public void selectedItemDrawer(MenuItem menuItem) {
        Intent intent = null;
        switch (menuItem.getItemId()) {
            case R.id.home_l:
                intent = new Intent(this, HomePageActivity.class);
                // Brings an existing home screen forward and removes the activities above it in
                // its task, rather than stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.buy_courses:
                intent = new Intent(this, PaperListActivity.class);
                intent.putExtra("page_type", "buy_classes");
                startActivity(intent);
                break;

            case R.id.my_courses:
                intent = new Intent(this, PaperListActivity.class);
                intent.putExtra("is_pro", 1);
                startActivity(intent);
                break;

            case R.id.free_videos:
                intent = new Intent(this, PaperListActivity.class);
                intent.putExtra("page_type", "free_classes");
                startActivity(intent);
                break;

            case R.id.about:
                intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "about");
                startActivity(intent);
                break;

            case R.id.imp_files:
                intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "imp_files");
                startActivity(intent);
                break;

            case R.id.qp:
                intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "question_papers");
                startActivity(intent);
                break;

            // Logout wipes both preference files with commit, so the clearing is written before
            // moving on. It then deletes the flash_cards database, starts LogIn in a fresh task
            // that drops the back stack, and finishes this screen.
            case R.id.logout:
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("user",MODE_PRIVATE);
                SharedPreferences.Editor editor_prefs = preferences.edit();
                editor_prefs.clear();
                editor_prefs.commit();

                SharedPreferences app_prefs = getApplicationContext().getSharedPreferences("app_prefs",MODE_PRIVATE);
                SharedPreferences.Editor editor_app_prefs = app_prefs.edit();
                editor_app_prefs.clear();
                editor_app_prefs.commit();

                Toast.makeText(getApplicationContext(), "Logged out!",Toast.LENGTH_SHORT).show();
                getApplicationContext().deleteDatabase("flash_cards");

                intent = new Intent(this, LogIn.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

            case R.id.discussion:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "https://www.learning-portal.example/forum/answers/category/ca-final");
                startActivity(intent);
                break;

            case R.id.articles:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "https://www.learning-portal.example/important_articles?exam_id=1");
                startActivity(intent);
                break;
            case R.id.study_material:
                intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "studymat");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer; any other item goes to
        // the default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        // Rechecks the coupon on every resume, because a coupon may become available after
        // onCreate has run.
        super.onResume();
        // check if coupon is available
        if(MyApplication.current_coupon!=null && gift!=null) {
            gift.setVisibility(View.VISIBLE);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.show_discount_popup(PaperContentActivity.this);
                }
            });
            LinearLayout coupon_con = (LinearLayout) findViewById(R.id.coupon_container);
            coupon_con.setVisibility(View.VISIBLE);
            // A timer started in onCreate or an earlier resume is kept in cdt and sets
            // timer_running on its first tick, which prevents duplicates. Neither is reset, so a
            // finished timer is not restarted.
            if(!timer_running && cdt == null){
                Date s = MyApplication.current_coupon.getExpiry();
                Date d = new Date();

                // Uses the same duration and hour:minute:second formatting as the countdown
                // started in onCreate.
                cdt = new CountDownTimer(s.getTime() - d.getTime()+1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        timer_running = true;
                        int seconds = (int) (millisUntilFinished / 1000);
                        int hours = seconds / (60 * 60);
                        int remainder = (seconds - (hours * 60 * 60));
                        int minutes = remainder / 60;
                        seconds = remainder - (minutes * 60);
                        final int hours_val = hours;
                        final int minutes_val = minutes;
                        final int seconds_val = seconds;
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expiry_time.setText("EXPIRES IN - " + String.format("%02d", hours_val) + ":" + String.format("%02d", minutes_val) + ":" + String.format("%02d", seconds_val));
                            }
                        }, 0);
                    }

                    public void onFinish() {
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expiry_time.setText("OFFER EXPIRED");
                            }
                        }, 0);
                        expiry_time.setText("Offer Expired!");
                    }
                }.start();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the label after the activity is gone.
        if(cdt != null)
            cdt.cancel();
    }

    public void hide_unlock()
    {
    }

    public void show_unlock()
    {
    }
}
