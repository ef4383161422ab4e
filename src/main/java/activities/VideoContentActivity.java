/*
 * Hosts the video content for one course section. onCreate copies the course, parent, section and
 * product ids from the launching intent into fields that the public getters expose, and also
 * updates the app-wide is_pro and eng_course_id values. A navigation drawer is toggled from the
 * action bar, and choosing an item closes the drawer and opens another screen, a web page, or the
 * login screen after local data is wiped.
 */
package activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import cafinal.app.R;

import gallatia.in.cafoundationflashcards.DeckListActivity;
import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;

public class VideoContentActivity extends AppCompatActivity {

    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerlayout;
    /**
     * Every id comes from an intent extra, and an absent key reads as 0.
     */
    int course_id,course_section_id, product_id;

    int parent_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras must be non-null here, so the launching intent has to carry at least one
        // extra.
        course_id = getIntent().getExtras().getInt("course_id");
        parent_id = getIntent().getExtras().getInt("parent_id");
        course_section_id = getIntent().getExtras().getInt("course_section_id");
        product_id = getIntent().getExtras().getInt("product_id");
        // These two fall back to the current static values, so a launch without them keeps
        // whatever an earlier screen set; product_id feeds both its own field and eng_course_id.
        MyApplication.is_pro = getIntent().getExtras().getInt("is_pro", MyApplication.is_pro);
        MyApplication.eng_course_id = getIntent().getExtras().getInt("product_id", MyApplication.eng_course_id);
        setContentView(R.layout.activity_video_content);

        NavigationView navigationView=findViewById(R.id.nv);
        mDrawerlayout=findViewById(R.id.drawer);
        mToggle=new ActionBarDrawerToggle(this,mDrawerlayout,R.string.open, R.string.close);

        mDrawerlayout.addDrawerListener(mToggle);
        // Registering the toggle and syncing it right away matches the icon to the drawer state;
        // home-button taps then reach onOptionsItemSelected.
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawerContent(navigationView);



    }

    public int getCourseId(){
        return course_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public int getCourse_section_id() {
        return course_section_id;
    }


    public int getProduct_id() {
        return product_id;
    }

    private void setupDrawerContent(NavigationView navigationView)
    {

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                mDrawerlayout.closeDrawers();
                selectedItemDrawer(menuItem);


                return true;
            }
        });

    }

    /**
     * Routes drawer items much like PaperContentActivity does, but adds a video_classes entry and
     * has no buy, free or articles cases; items without a case do nothing.
     */
    public void selectedItemDrawer(MenuItem menuItem) {
        Intent intent = null;
        switch (menuItem.getItemId())
        {
            case R.id.home_l:
                intent=new Intent(this,         HomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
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

            case R.id.about:
                intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "about");
                startActivity(intent);
                break;

            case R.id.study_material:
                intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "studymat");
                startActivity(intent);
                break;

            case R.id.video_classes:
                intent = new Intent(this, DeckListActivity.class);
                intent.putExtra("show_type", "videoclasses");
                startActivity(intent);
                break;

            // Relaunches this activity with only is_pro set to 1, so the course, parent, section
            // and product ids read as 0 and eng_course_id keeps its current value.
            case R.id.my_courses:
                intent = new Intent(this, VideoContentActivity.class);
                intent.putExtra("is_pro", 1);
                startActivity(intent);
                break;

            // Does the same teardown as PaperContentActivity: both preference files are cleared
            // synchronously, the flash_cards database is deleted, LogIn starts in a fresh task,
            // and this screen finishes.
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

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles home-button taps for the drawer before any other item reaches the
        // default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
