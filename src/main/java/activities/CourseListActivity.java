/*
 * Shows the course content in a fragment placed into course_content, above a bar whose button
 * opens the purchase page in WebActivity. The page address is built from the stored email and from
 * the current course and language held by MyApplication. Other code uses hide_unlock and
 * show_unlock to switch the bar on and off. Both methods use unlock_bar, which is assigned only in
 * onCreate, so they must not run before it.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cafinal.app.R;

import fragments.CourseContentFragment;

/**
 * "My courses": hosts CourseContentFragment above a bar offering to unlock all classes.
 */
public class CourseListActivity extends AppCompatActivity {
    LinearLayout unlock_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_courses_activity);
        setTitle("My courses");

        unlock_bar = (LinearLayout) findViewById(R.id.unlock_bar);
        Button unlock = (Button) findViewById(R.id.unlock_all);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email, course and language are read when the button is clicked, not in
                // onCreate, so any change made after the screen opened is still included in the
                // address.
                Intent intent = new Intent(CourseListActivity.this, WebActivity.class);
                String email = MyApplication.getEmail(getApplicationContext());
                intent.putExtra("url","https://www.learning-portal.example/best_courses/13/buy_from_app?product_id="+MyApplication.CURRENT_COURSE+"&em="+email+"&lang="+MyApplication.CURRENT_LANG);
                startActivity(intent);
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.course_content, new CourseContentFragment()).commit();
    }

    public void hide_unlock() {
        unlock_bar.setVisibility(View.GONE);
    }

    public void show_unlock() {
        unlock_bar.setVisibility(View.VISIBLE);
    }
}
