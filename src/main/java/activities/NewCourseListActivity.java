/*
 * Screen that hosts the course list fragment behind a navigation drawer. ActionBarDrawerToggle
 * links the drawer to the action bar's home button, and onOptionsItemSelected passes taps on that
 * button to the toggle. Drawer items open DeckListActivity with a "show_type" extra, open
 * WebActivity with a forum URL, go home, open the user's courses or log out. A static helper
 * builds a readable device name from Build fields.
 */
package activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import cafinal.app.R;

import gallatia.in.cafoundationflashcards.DeckListActivity;
import gallatia.in.cafoundationflashcards.HomePageActivity;
import gallatia.in.cafoundationflashcards.LogIn;

import fragments.CourseListFragment;

public class NewCourseListActivity extends AppCompatActivity {

    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mToggle;
    CourseListFragment frag;
    CheckBox cpt;
    CheckBox found;
    CheckBox hin;
    CheckBox eng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        frag = (CourseListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment2);

        //Initialize NavigationView
        NavigationView navigationView = (NavigationView) findViewById(R.id.nv);
        mDrawerlayout = (DrawerLayout)findViewById(R.id.drawer);
        // The two string resources are the accessibility descriptions for opening and closing the
        // drawer.
        mToggle = new ActionBarDrawerToggle(NewCourseListActivity.this,mDrawerlayout, R.string.open, R.string.close );

        //add open and close to the drawer layout
        mDrawerlayout.addDrawerListener(mToggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state, which
        // is why it runs after the toggle is registered.
        mToggle.syncState();

        //set the support action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //setup drawer view
        setupDrawerContent(navigationView);
    }

    /**
     * The prefix check is case-sensitive. For example, manufacturer "acme" with model "acme x1"
     * gives "Acme X1", while model "X1" gives "Acme X1" with the model left as is.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Upper-cases the first letter of each whitespace-separated word
    private static String capitalize(String s) {
        // A null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder phrase = new StringBuilder();
        boolean capitalizeNext = true;
        // Only a letter clears the flag, so a word's first letter is capitalized even after digits
        // or symbols: "x-ray 2go" becomes "X-ray 2Go".
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
        }
        return phrase.toString();
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // The drawer is closed before the item is handled. Returning true marks
                        // the item as selected.
                        mDrawerlayout.closeDrawers();
                        selectedItemDrawer(menuItem);
                        return true;
                    }
                }
        );
    }

    public void selectedItemDrawer(MenuItem menuItem){
        switch (menuItem.getItemId()){
            case R.id.video_classes:{
                Intent i = new Intent(NewCourseListActivity.this,DeckListActivity.class);
                i.putExtra("show_type", "videoclasses");
                startActivity(i);
                break;
            }case R.id.study_material:{
                Intent i = new Intent(NewCourseListActivity.this,DeckListActivity.class);
                i.putExtra("show_type", "studymat");
                startActivity(i);
                break;
            }case R.id.imp_files:{
                Intent i = new Intent(NewCourseListActivity.this,DeckListActivity.class);
                i.putExtra("show_type", "imp_files");
                startActivity(i);
                break;
            }case R.id.qp:{
                Intent i = new Intent(NewCourseListActivity.this,DeckListActivity.class);
                i.putExtra("show_type", "question_papers");
                startActivity(i);
                break;
            }case R.id.about:{
                Intent i = new Intent(NewCourseListActivity.this,DeckListActivity.class);
                i.putExtra("show_type", "about");
                startActivity(i);
                break;
            }case R.id.discussion:{
                Intent i = new Intent(this,WebActivity.class);
                i.putExtra("url","https://www.coursehub.example/forum/answers/category/ca-final");
                startActivity(i);
                break;
            }case R.id.logout:{
                // Logging out clears both preference files with synchronous commits, deletes the
                // "flash_cards" database and then opens LogIn.
                SharedPreferences app =  getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor ed = app.edit();
                ed.clear();
                ed.commit();
                SharedPreferences app2 = getApplicationContext().getSharedPreferences("app_prefs", MODE_PRIVATE);
                SharedPreferences.Editor ed2 = app2.edit();
                ed2.clear();
                ed2.commit();

                Toast.makeText(getApplicationContext(),"Logged out!",Toast.LENGTH_SHORT).show();
                getApplicationContext().deleteDatabase("flash_cards");
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to logged-in screens.
                startActivity(new Intent(NewCourseListActivity.this,LogIn.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            }
            case R.id.home_l:{
                Intent i = new Intent(NewCourseListActivity.this,HomePageActivity.class);
                // With CLEAR_TOP, an existing HomePageActivity in the stack is brought forward and
                // the activities above it are finished.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            }
            case R.id.my_courses:{
                Intent i = new Intent(NewCourseListActivity.this,CourseListActivity.class);
                i.putExtra("is_pro",1);
                startActivity(i);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap and opens or closes the drawer; any other item
        // falls through to the default handling.
        if(mToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
