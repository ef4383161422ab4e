/*
 * Lists the app's course databases, or their free videos, for one of three page types:
 * "buy_classes", "my_classes" or "free_classes", taken from the launching intent. onCreate sets up
 * the drawer, the header and an optional coupon countdown. It then either runs DownloadTask, which
 * fetches every listed course database and the language filter JSON, or reuses the filter JSON
 * cached in the "user" preferences. Both routes end in show_courses_list. For the buy and free
 * pages it first parses the filter into parallel lists of course ids, prices and MRPs, then starts
 * a background task that scans the local .db files and fills the RecyclerView. The loading tasks
 * share one ProgressDialog field.
 */
package activities;

import adapters.CourseListAdapter;
import adapters.VideoListAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cafinal.app.R;

import gallatia.in.cafoundationflashcards.DeckListActivity;
import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;

import db.NewCourseDatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import models.OnlineCourse;
import models.VideoContent;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerlayout;
    /**
     * Shared by every loading task: each onPreExecute that shows progress assigns a new dialog
     * here, and the matching onPostExecute dismisses whatever this field holds at that moment.
     */
    private ProgressDialog pd;
    private Button buy_classes;
    /**
     * Taken from the "page_type" intent extra, and stays "buy_classes" when the extra is absent.
     * Any other value matches no branch in show_courses_list, so no list is loaded.
     */
    private String page_type = "buy_classes";
    private RadioGroup lang_group;
    /**
     * Name of the selected language. The radio listener in setup_filter replaces it, and
     * show_buy_classes copies it into MyApplication.CURRENT_LANG.
     */
    private String current_lang = "HINDI";
    /**
     * Filter JSON as a string: an array of language objects, each with a "name" and a "courses"
     * array. It is set from the cache or by DownloadTask before setup_filter parses it.
     */
    private String filter_data;
    /**
     * Parallel lists: entry k of course_ids, price and mrp describe the same course. The
     * background tasks keep only local courses whose id is in course_ids, and show_buy_classes
     * copies the price and MRP found at the matching index. price and mrp stay null until
     * setup_filter fills them.
     */
    private ArrayList<Integer> course_ids = new ArrayList<>();
    private ArrayList<Integer> price;
    private ArrayList<Integer> mrp;
    private CardView card_filter;
    private LinearLayout unlock_container;
    private LinearLayout review_container;
    private LinearLayout no_classes;
    private Button unlock;
    ImageView gift;
    ImageView chat;
    TextView chat_text;
    TextView expiry_time;

    /**
     * Set by the first tick of either countdown. onResume reads it together with cdt to avoid
     * starting a second timer.
     */
    boolean timer_running = false;
    /**
     * The coupon countdown; onDestroy cancels it.
     */
    CountDownTimer cdt;
    /**
     * The page type is read first because the visit log, the panels, the button text and the final
     * loading step all depend on it. The data decision at the end runs only after the views it
     * fills have been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paper_list_activity);
        if(getIntent().hasExtra("page_type"))
            page_type = getIntent().getExtras().getString("page_type");
         card_filter = (CardView) findViewById(R.id.filter_card);
         lang_group = (RadioGroup) findViewById(R.id.lang_selector);
        // Logs the visit under a label for each page. The filter card holding the language
        // selector is hidden only on my_classes, whose list is not filtered by language.
        if(page_type.equals("buy_classes")){
            MyApplication.log_visit(PaperListActivity.this,"Visited buy classes",new Date());
            card_filter.setVisibility(View.VISIBLE);
        }
        else if(page_type.equals("my_classes")){
            MyApplication.log_visit(PaperListActivity.this,"Visited My classes",new Date());
            card_filter.setVisibility(View.GONE);
        }
        else if(page_type.equals("free_classes")){
            MyApplication.log_visit(PaperListActivity.this,"Visited free videos",new Date());
            card_filter.setVisibility(View.VISIBLE);
        }
        unlock_container = (LinearLayout) findViewById(R.id.unlock_container);
        review_container = (LinearLayout) findViewById(R.id.review_container);
        no_classes = (LinearLayout)findViewById(R.id.no_classes);
        unlock = (Button) findViewById(R.id.buy_btn);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PaperListActivity.this,WebActivity.class);
                i.putExtra("url","https://www.coursestore.example/best-ca-final-video-lectures-online-classes-coaching");
                startActivity(i);
            }
        });

        // Looks up the same R.id.buy_btn view as unlock. The labels set further down therefore go
        // on the button whose listener opens the store page.
        Button buy = (Button) findViewById(R.id.buy_btn);
        gift = (ImageView) findViewById(R.id.gift);

        LinearLayout coupon_container = (LinearLayout) findViewById(R.id.coupon_container);

        expiry_time = (TextView) findViewById(R.id.expiry_time);


        // The coupon row, the gift icon and the countdown appear only while
        // MyApplication.current_coupon is set. Tapping the gift opens the discount popup.
        if(MyApplication.current_coupon != null) {
            coupon_container.setVisibility(View.VISIBLE);
            gift.setVisibility(View.VISIBLE);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.show_discount_popup(PaperListActivity.this);
                }
            });
            Date c_date = MyApplication.current_coupon.getExpiry();
            Date current_date = new Date();


            // Runs until the coupon expiry plus one second and ticks every second. If the expiry
            // lies one second or more in the past, the length is zero or less and
            // CountDownTimer.start calls onFinish straight away.
            cdt = new CountDownTimer(c_date.getTime() - current_date.getTime()+1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    timer_running = true;
                    // Splits the remaining time into hours, minutes and seconds. For example,
                    // 3,725,000 ms gives 3725 s: that is 1 hour, leaving 125 s, which is 2 minutes
                    // and 5 seconds, shown as 01:02:05. Hours are not capped at 24, so a coupon 50
                    // hours away shows 50:00:00.
                    int seconds = (int) (millisUntilFinished / 1000) ;
                    final int hours = seconds / 3600;
                    seconds -= hours * 60 * 60;
                    final int minutes = seconds / 60;
                    seconds -= minutes * 60;
                    final int tseconds = seconds;
                            Handler handl = new Handler();
                    // Handler() binds to the looper of the thread running the tick. The label
                    // update is posted there with no delay and runs on that thread's next pass.
                    handl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("EXPIRES IN - " + String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", tseconds));
                        }
                    },0);
                }

                public void onFinish() {
                    // The label is set to "Offer Expired!" at once, below. This posted runnable
                    // runs afterwards and replaces it with "OFFER EXPIRED", which is the text left
                    // showing.
                    Handler handl = new Handler();
                    handl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expiry_time.setText("OFFER EXPIRED");
                        }
                    },0);
                    expiry_time.setText("Offer Expired!");
                }
            }.start();
        }

        // My classes shows neither the review panel nor the unlock panel, only the owned list.
        if(page_type.equals("my_classes")){
            review_container.setVisibility(View.GONE);
            unlock_container.setVisibility(View.GONE);
        }
        // On the buy and free pages the button stays visible, and only its label differs.
        if(page_type.equals("buy_classes"))
        {
            buy.setText("BUY CLASSES FROM HERE");
        }
        if(page_type.equals("free_classes"))
        {
            buy.setText("BUY FULL CLASSES FROM HERE");
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.nv);
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle drives the drawer from the action bar's home button. It listens to the drawer
        // here, syncState later sets its indicator, and onOptionsItemSelected forwards taps to it.
        mToggle = new ActionBarDrawerToggle(this,mDrawerlayout,R.string.open,R.string.close);
        mDrawerlayout.addDrawerListener(mToggle);
        recyclerView = (RecyclerView) findViewById(R.id.course_list);


        // Replaces the action bar title with the header_text layout, centred and filling the bar's
        // height.
        ActionBar myActionBar =  getSupportActionBar();
        myActionBar.setDisplayShowCustomEnabled(true);
        myActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.header_text, null);
        myActionBar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER));
        TextView tv = (TextView) v.findViewById(R.id.header_txt);

        // Phone numbers in the header text become tel: links. The link movement method set up next
        // receives every link tap.
        tv.setMovementMethod(BetterLinkMovementMethod.newInstance());
        Linkify.addLinks(tv,Linkify.PHONE_NUMBERS);
        BetterLinkMovementMethod.linkifyHtml(tv).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                // Only tel: links open the dialer, which is also logged as a visit, and are
                // consumed here. Returning false leaves every other link unconsumed.
                if(url.startsWith("tel:")) {
                    Log.d("Rohan","Call clicked sending.....");
                    MyApplication.log_visit(PaperListActivity.this,"Call Clicked",new Date());
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawerContent(navigationView);

        // Both times are stored in the "user" preferences as strings in MyApplication.sdf's
        // format. ldmin and lpmin stay 0 when the matching key is absent.
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        String last_download = prefs.getString("last_course_downloaded_at",null);
        String last_payment = prefs.getString("last_payment_at",null);
        int ldmin = 0;
        int lpmin = 0;
        if(last_download !=null) {
            Date last_download_date = new Date();
            try {
                // If parsing fails, the date stays the one just created. The gap below then comes
                // out as 0 and is raised to 1.
                last_download_date = MyApplication.sdf.parse(last_download);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            Date cur_date = new Date();
            // Elapsed whole minutes. For example, 90 minutes ago gives 90.
            ldmin = (int) ((cur_date.getTime() - last_download_date.getTime()) / (60 * 1000));
            // 0 is kept for "no download stored". A download less than a minute ago therefore
            // counts as 1 minute and does not force a new download.
            if(ldmin == 0) {
                ldmin = 1;
            }
        }

        if(last_payment !=null) {
            Date last_payment_date = new Date();
            try {
                last_payment_date = MyApplication.sdf.parse(last_payment);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            Date cur_date = new Date();
             // Minutes since the last payment, computed the same way. It is left at 0
             // when no payment is stored, so the "paid minutes ago" branch below needs a value
             // from 1 to 4.
             lpmin = (int) ((cur_date.getTime() - last_payment_date.getTime()) / (60 * 1000));
        }

        Log.d("ROHAN - ",ldmin+" lp "+lpmin+" "+last_download);
        // Download again when nothing was downloaded yet, the data is stale, a payment was made minutes ago
        // or no filter data is cached
        if(ldmin == 0 ||  ldmin > 60 || (lpmin >0 && lpmin <5) || prefs.getString("filter_data",null) == null)
                new DownloadTask(true).execute();
        else{
            // Reached, for example, with ldmin 45, lpmin 0 or 7, and filter data cached. ldmin 61
            // or lpmin 3 would have downloaded instead. No network request is made on this path.
            filter_data = prefs.getString("filter_data",null);
            show_courses_list();
        }
    }

    /**
     * Each drawer tap closes the drawer before acting, and returning true marks the item as
     * selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem){

                        mDrawerlayout.closeDrawers();
                        selectedItemDrawer(menuItem);

                        return true;
                    }
                });
    }

    /**
     * Maps a drawer item to a screen. Deck lists open DeckListActivity with a show_type extra, web
     * pages open WebActivity with a url extra, and my and free classes open a new instance of this
     * activity with a page_type extra. Unknown ids do nothing.
     */
    public void selectedItemDrawer(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.qp:
                Intent intent2 = new Intent(this,DeckListActivity.class);
                intent2.putExtra("show_type","question_papers");
                startActivity(intent2);
                break;
            case R.id.study_material:
                Intent i = new Intent(this,DeckListActivity.class);
                i.putExtra("show_type","studymat");
                startActivity(i);
                break;
            case R.id.imp_files:
                Intent intent3 = new Intent(this,DeckListActivity.class);
                intent3.putExtra("show_type","imp_files");
                startActivity(intent3);
                break;
            case R.id.home_l:
                Intent i1 = new Intent(this,HomePageActivity.class);
                // CLEAR_TOP returns to an existing home screen in the task and closes the screens
                // above it, instead of stacking another home screen.
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                break;
            case R.id.articles:
                Intent i2 = new Intent(this,WebActivity.class);
                i2.putExtra("url","https://www.coursestore.example/important_articles?exam_id=1");

                startActivity(i2);
                break;
            case R.id.about:
                Intent intent4 = new Intent(this,DeckListActivity.class);
                intent4.putExtra("show_type","about");
                startActivity(intent4);
                break;
            case R.id.my_courses:
                // Opens a new copy of this screen rather than reloading this one, so the current
                // page stays underneath.
                Intent intent5 = new Intent(this,PaperListActivity.class);
                intent5.putExtra("page_type","my_classes");
                startActivity(intent5);
                break;
            case R.id.buy_courses:
                Intent intent6 = new Intent(this,WebActivity.class);
                intent6.putExtra("url","https://www.coursestore.example/best-ca-final-video-lectures-online-classes-coaching");
                startActivity(intent6);
                break;
            case R.id.free_videos:
                Intent intent7 = new Intent(this,PaperListActivity.class);
                intent7.putExtra("page_type","free_classes");
                startActivity(intent7);
                break;
            // Logout clears both preference files with commit, which writes before returning, so
            // LogIn starts with no stored email or download times. It then deletes the
            // "flash_cards" database.
            case R.id.logout:
                SharedPreferences pref = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.clear();
                editor.commit();


                SharedPreferences prefs = getApplicationContext().getSharedPreferences("app_prefs", MODE_PRIVATE);
                SharedPreferences.Editor prefs_edit = prefs.edit();

                prefs_edit.clear();
                prefs_edit.commit();



                Toast.makeText(getApplicationContext(),"Logged out!", Toast.LENGTH_SHORT).show();
                getApplicationContext().deleteDatabase("flash_cards");
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
                // screen. finish also ends this instance.
                Intent intent = new Intent(this,LogIn.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a tap on the home button to open or close the drawer. Other items
        // get the default handling.
        if(mToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

   /**
    * Builds the store list from the local course databases whose id is in course_ids for the
    * selected language. Each course gets the price and MRP from the filter, and the list is sorted
    * by sort number.
    */
   class show_buy_classes extends AsyncTask<Void,Void,Void>{
        ArrayList<OnlineCourse> courses =  new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog: only onPostExecute removes it.
            pd = new ProgressDialog(PaperListActivity.this);
            pd.setTitle("Please wait");
            pd.setMessage("Loading courses...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Set on the background thread before the scan, carrying the language chosen in the
            // radio group.
            MyApplication.CURRENT_LANG = current_lang;
            File courses_folder = new File(MyApplication.get_courses_folder(PaperListActivity.this));
            for (final File file : courses_folder.listFiles()) {

                // Files whose names contain "journal" are skipped, and only names ending in .db
                // are opened.
                if(file.getName().toLowerCase().contains("journal"))
                    continue;
                if(file.getName().endsWith(".db")){
                    NewCourseDatabaseHelper db  =  new NewCourseDatabaseHelper(getApplicationContext(),file.getAbsolutePath());
                    OnlineCourse course = db.getCourse();
                    // The index is looked up once, so price and mrp are read from the same
                    // position as the id. A course id listed twice only matches its first
                    // position.
                    if(course_ids.contains(course.getCourse_id())) {
                        int index = course_ids.indexOf(course.getCourse_id());
                        course.setC_price(price.get(index));
                        course.setC_mrp(mrp.get(index));
                        courses.add(course);
                    }
                    // Closed whether or not the course was kept.
                    db.close();
                }
            }
            // Ascending by sort number: for example, sort numbers 3, 1, 2 are shown in the order
            // 1, 2, 3.
            Collections.sort(courses, new Comparator<OnlineCourse>() {
                @Override
                public int compare(OnlineCourse onlineCourse, OnlineCourse t1) {
                    return Integer.compare(onlineCourse.getSort_number(),t1.getSort_number());
                }
            });
            try {
                // Keeps the task running another 1.2 s after the scan, so the dialog shows for at
                // least that long.
                Thread.sleep(1200);
            }catch(Exception ex){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("ROHAN ",courses.size()+"   ");

            // The adapter also receives page_type, so the same row layout serves both the buy list
            // and the my-classes list.
            recyclerView.setAdapter(new CourseListAdapter(courses,R.layout.course_list_row,PaperListActivity.this,page_type));
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            pd.dismiss();

        }
    }

   /**
    * Collects the free videos of the listed courses in one language, given to the constructor,
    * ordered by course name.
    */
   class show_free_videos extends AsyncTask<Void,Void,Void>{
        ArrayList<VideoContent> videos =  new ArrayList<>();
        /**
         * Only a default: both callers pass a language.
         */
        String lang = "Hindi";
       public show_free_videos(String lang){
           this.lang = lang;
       }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PaperListActivity.this);
            pd.setTitle("Please wait");
            pd.setMessage("Loading videos..."+lang);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File courses_folder = new File(MyApplication.get_courses_folder(PaperListActivity.this));
            for (final File file : courses_folder.listFiles()) {

                if(file.getName().toLowerCase().contains("journal"))
                    continue;
                if(file.getName().endsWith(".db")){
                    NewCourseDatabaseHelper db  =  new NewCourseDatabaseHelper(getApplicationContext(),file.getAbsolutePath());
                    OnlineCourse course = db.getCourse();
                    if(course_ids.contains(course.getCourse_id())) {
                        // Asks each matching database for its free videos in this language,
                        // passing the course title.
                        ArrayList<VideoContent> free_videos = db.getFreeVideos(lang,course.getCourse_title());
                        if(free_videos.size()>0)
                            videos.addAll(free_videos);
                        // Re-sorts the whole list after each course, by course name and ignoring
                        // case. Collections.sort is stable, so videos of one course keep the order
                        // getFreeVideos returned. For example, courses "law" and "Audit" end up as
                        // Audit's videos followed by law's.
                        Collections.sort(videos, new Comparator<VideoContent>() {
                            @Override
                            public int compare(VideoContent videoContent, VideoContent t1) {
                                return videoContent.getCourse_name().compareToIgnoreCase(t1.getCourse_name());
                            }
                        });
                    }
                    db.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Each list load swaps in a fresh adapter and layout manager.
            recyclerView.setAdapter(new VideoListAdapter(videos,R.layout.video_list_row,PaperListActivity.this,page_type));
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            pd.dismiss();

        }
    }

   /**
    * Lists every local course database with a non-empty validity. It does not use course_ids, so
    * owned courses are shown regardless of language.
    */
   class show_my_classes extends AsyncTask<Void,Void,Void>{
        ArrayList<OnlineCourse> courses =  new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PaperListActivity.this);
            pd.setTitle("Please wait");
            pd.setMessage("Loading courses...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File courses_folder = new File(MyApplication.get_courses_folder(PaperListActivity.this));
            for (final File file : courses_folder.listFiles()) {
                if(file.getName().toLowerCase().contains("journal"))
                    continue;
                if(file.getName().endsWith(".db")){
                    NewCourseDatabaseHelper db  =  new NewCourseDatabaseHelper(getApplicationContext(),file.getAbsolutePath());
                    OnlineCourse course = db.getCourse();
                    // A course with an empty validity string is left out.
                    if(course.getValidity().length()!=0) {
                        courses.add(course);
                    }
                    db.close();
                }
            }
            try {
                Thread.sleep(1200);
            }catch(Exception ex){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The customer flag in the "user" preferences is read as an int, 0 when absent. Only
            // the value 1 selects the alert.
            int isGallatiaCustomer = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE).getInt("is_gallatia_customer", 0);
            Log.d("LMAOCUST", String.valueOf(isGallatiaCustomer));
           // There are three outcomes. No owned course with the flag at 1 shows a blocking alert.
           // No owned course otherwise shows the no_classes panel with a store button. Anything
           // else shows the owned list. The dialog is dismissed in every case.
           if(courses.isEmpty() && isGallatiaCustomer == 1){

               showAlert();

           }
           else if(courses.size()==0){
               no_classes.setVisibility(View.VISIBLE);
               buy_classes = (Button)findViewById(R.id.buy_classes);
               buy_classes.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       Intent i = new Intent(PaperListActivity.this,WebActivity.class);
                       MyApplication.getEmail(getApplicationContext());
                       i.putExtra("url","https://www.coursestore.example/best-ca-final-video-lectures-online-classes-coaching");
                       startActivity(i);
                   }
               });
           }
            else {
                recyclerView.setAdapter(new CourseListAdapter(courses, R.layout.course_list_row, PaperListActivity.this, page_type));
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
            pd.dismiss();

        }
    }

    /**
     * A non-cancelable alert whose single OK button shows a toast, opens the home screen and
     * closes this one, so the user cannot stay on an empty my-classes page.
     */
    public void showAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Oops, we are facing an issue in fetching your classes on THIS phone because of one of the following reasons - \n\n\t1. You may be using your classes on another phone, which means classes will not play on this phone\n\n\t2. Your phone went through some update, preventing your classes from being fetched\n\nNo worries, pls write to support@helpdesk.example  and we will get it sorted out ASAP.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getApplicationContext(),"Please contact Support",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PaperListActivity.this,HomePageActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the course list and downloads each listed database, then fetches the filter JSON and
     * caches it with the download time. It returns "" on success and null on any exception, and
     * onPostExecute branches on that.
     */
    class DownloadTask extends AsyncTask<Void,Void,String>{
        boolean show_progress = true;
        public DownloadTask(boolean show_progress){
            this.show_progress = show_progress;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only when progress is on, and onPostExecute checks the same
            // flag before dismissing it.
            if(show_progress) {
                pd = new ProgressDialog(PaperListActivity.this);
                pd.setTitle("Please wait");
                pd.setMessage("Loading courses...");
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The email (or "na" when none is stored), the installation id and the exam id are
                // sent as query parameters, the email URL-encoded.
                String list_url = "https://www.coursestore.example/online_courses/all_courses.json?em=" + Uri.encode(getSharedPreferences("user", MODE_PRIVATE).getString("email", "na")) + "&i_id=" + MyApplication.get_installation_id(getApplicationContext()) + "&exam_id=" + MyApplication.ONLINE_EXAM_ID;
                URL url = new URL(list_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setDoOutput(true);
                connection.connect();
                // Reads the whole body line by line, appending a newline after each, then parses
                // it as one top-level JSON array.
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String line = "";
                StringBuilder builder  = new StringBuilder();
                while(true){
                    line = reader.readLine();
                    if(line==null)break;
                    builder.append(line+"\n");
                }
                reader.close();
                String result = builder.toString();
                JSONArray my_array = new JSONArray(result);
                // Each element needs "url" and "course_id". A missing key throws, which ends the
                // task with null.
                for (int x = 0; x < my_array.length(); x++) {
                    JSONObject object = (JSONObject) my_array.get(x);
                    String c_url = object.getString("url");
                    int id = object.getInt("course_id");
                    // The folder is created if needed. Each database is saved under its course id
                    // plus ".db": course 12 becomes 12.db, the name pattern the list tasks scan
                    // for.
                    File courses = new File(MyApplication.get_courses_folder(PaperListActivity.this));
                    courses.mkdirs();
                    MyApplication.download_file(PaperListActivity.this, c_url, courses.getAbsolutePath() + "/" + id + ".db");
                }
                 final SharedPreferences.Editor preference_map = getSharedPreferences("user", MODE_PRIVATE).edit();
                // The filter request carries only the exam id.
                String filtered_url = "https://www.coursestore.example/online_courses/filtered_courses.json?exam_id="+ MyApplication.ONLINE_EXAM_ID;
                URL url2 = new URL(filtered_url);
                HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
                connection2.setRequestMethod("GET");
                connection2.setReadTimeout(10000);
                connection2.setConnectTimeout(15000);
                connection2.setDoOutput(true);
                connection2.connect();
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(url2.openStream()));
                StringBuilder builder2  = new StringBuilder();
                line = "";
                while(true){
                    line = reader2.readLine();
                    if(line==null)break;
                    builder2.append(line+"\n");
                }
                reader2.close();
                String result2 = builder2.toString();
                JSONArray my_array2 = new JSONArray(result2);
                // The body must parse as a JSON array before it is cached in the preferences and
                // kept in filter_data.
                filter_data = my_array2.toString();
                 preference_map.putString("filter_data",filter_data);
                 // The download time is saved with the filter data, so a failed filter request
                 // leaves the next launch refreshing.
                 preference_map.putString("last_course_downloaded_at",""+MyApplication.sdf.format(new Date()));
                 preference_map.putString("last_filter_downloaded",""+MyApplication.sdf.format(new Date()));
                 // commit writes synchronously on this background thread before the task returns.
                 preference_map.commit();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if(show_progress)
            pd.dismiss();
            // null means an exception occurred in one of the steps above. The screen then shows a
            // toast and closes instead of showing a list.
            if(s==null){
                Toast.makeText(PaperListActivity.this,"No Internet Connection!",Toast.LENGTH_LONG).show();
                PaperListActivity.this.finish();
            }
            else{
                Log.d("Rohan","Download filter 1");
                // On success the freshly stored filter_data is used at once.
                show_courses_list();
            }
        }
    }

    /**
     * Starts the loading task for the current page. On API 11 and later the tasks run on
     * THREAD_POOL_EXECUTOR, so they can run alongside other AsyncTasks; earlier versions use plain
     * execute.
     */
    public void show_courses_list(){
        if(page_type.equals("my_classes")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new show_my_classes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new show_my_classes().execute();
        }
        else if(page_type.equals("buy_classes")){

                // setup_filter has to run first, on this thread, because it fills the course_ids,
                // price and mrp lists that show_buy_classes reads.
                setup_filter();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new show_buy_classes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new show_buy_classes().execute();

        }
        else if(page_type.equals("free_classes")){
            setup_filter();
            // The first load uses "hindi"; later loads use the name of the language chosen in the
            // radio group.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new show_free_videos("hindi").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new show_free_videos("hindi").execute();
        }
    }

    /**
     * Parses filter_data into one Lang per array entry and sets course_ids, price and mrp from the
     * entries. It then installs the radio listener, which swaps in another language's lists and
     * reloads. A parse error is caught here, and a progress dialog still showing is dismissed
     * after a pause.
     */
    public void setup_filter(){

            try {
                JSONArray array = new JSONArray(filter_data);
                final ArrayList<Lang> langs = new ArrayList<Lang>();
                for(int i=0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    Lang lang = new Lang();
                    lang.name = object.getString("name");

                    JSONArray array1 = object.getJSONArray("courses");
                    // Recreated for every language, so after the loop the lists hold only the last
                    // entry's courses. With two entries that is index 1, the same entry the first
                    // radio button selects below.
                    course_ids = new ArrayList<>();
                    price = new ArrayList<>();
                    mrp = new ArrayList<>();
                    lang.papers = new ArrayList<>();
                    for(int j=0;j<array1.length();j++){
                        JSONObject object1 = array1.getJSONObject(j);
                        Paper paper = new Paper();
                        // Course names are upper-cased here.
                        paper.name = object1.getString("name").toUpperCase();
                        paper.course_id = object1.getInt("course_id");
                        paper.price = object1.getInt("price");
                        paper.mrp = object1.getInt("mrp");
                        lang.papers.add(paper);
                        price.add(object1.getInt("price"));
                        mrp.add(object1.getInt("mrp"));
                        course_ids.add(paper.course_id);
                    }

                    current_lang.equals(lang.name);

                    langs.add(lang);
                }

                lang_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        // Radio mapping: R.id.first picks index 1, R.id.second picks index 0, and
                        // any other id picks index 1.
                        int i = 1;
                        if(id == R.id.first)
                            i=1;
                        else if(id == R.id.second)
                            i = 0;
                        Lang lang = langs.get(i);
                        current_lang = lang.name;
                        // Rebuilt from the chosen language's papers in order, which keeps the
                        // three lists parallel.
                        course_ids = new ArrayList<>();
                        price = new ArrayList<>();
                        mrp = new ArrayList<>();
                        Log.d("Rohan","papers - "+lang.papers.size());
                        Log.d("Rohan","papers - "+price.size());
                        for(Paper paper:lang.papers){
                            course_ids.add(paper.course_id);
                            price.add(paper.price);
                            mrp.add(paper.mrp);
                        }
                        // The buy page reloads its course list. Any other page, which here can
                        // only be the free page, reloads its videos in the chosen language.
                        if(page_type.equals("buy_classes")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                new show_buy_classes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                new show_buy_classes().execute();
                        }
                        else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                new show_free_videos(lang.name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                new show_free_videos(lang.name).execute();
                        }


                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if(pd!=null) {
                    // Waits 2 s before closing a dialog that is still showing, when the filter
                    // data cannot be parsed.
                    if (pd.isShowing()) {
                        try {
                            Thread.sleep(2000);
                        }
                        catch(Exception ex1){

                        }
                        pd.dismiss();
                    }

                }
            }

    }

    /**
     * One filter entry: a language name and its courses. toString returns the name.
     */
    class Lang {
        String name;
        ArrayList<Paper> papers;
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * One course within a language entry, with its id, price and MRP. toString returns the
     * upper-cased name.
     */
    class Paper {
        String name;
        int course_id;
        int price;
        int mrp;
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Shows the coupon row again whenever a coupon exists on return, even if onCreate saw none,
     * and re-binds the gift icon to the discount popup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(MyApplication.current_coupon != null && gift!=null) {
            gift.setVisibility(View.VISIBLE);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.show_discount_popup(PaperListActivity.this);
                }
            });
            LinearLayout coupon_container = (LinearLayout) findViewById(R.id.coupon_container);
            coupon_container.setVisibility(View.VISIBLE);
            // Starts a timer only when this screen has none yet, so returning to the screen does
            // not stack several timers updating the same label.
            if(!timer_running && cdt == null) {
                Date c_date = MyApplication.current_coupon.getExpiry();
                Date current_date = new Date();


                // Same countdown as in onCreate, with the same length and the same hh:mm:ss split.
                cdt = new CountDownTimer(c_date.getTime() - current_date.getTime() + 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        timer_running = true;
                        int seconds = (int) (millisUntilFinished / 1000);
                        final int hours = seconds / 3600;
                        seconds -= hours * 60 * 60;
                        final int minutes = seconds / 60;
                        seconds -= minutes * 60;
                        final int tseconds = seconds;
                        Handler handl = new Handler();
                        handl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expiry_time.setText("EXPIRES IN - " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", tseconds));
                            }
                        }, 0);
                    }

                    public void onFinish() {
                        Handler handl = new Handler();
                        handl.postDelayed(new Runnable() {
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
        // Cancels the countdown so no further ticks update the label after the screen is
        // destroyed.
        super.onDestroy();
        if(cdt != null)
            cdt.cancel();
    }
}
