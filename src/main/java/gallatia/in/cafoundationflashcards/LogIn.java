/*
 * The sign-in screen accepts any text that is not blank as the email, with no format check and no
 * server call. The trimmed value is saved under email in the user preferences. HomePageActivity
 * reads that value to decide whether to send the user back here.
 */
package gallatia.in.cafoundationflashcards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cafinal.app.R;

/**
 * Sign-in screen: stores the entered email in the "user" preferences and opens the home page.
 */
public class LogIn extends AppCompatActivity {
    EditText email;
    Button sign_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in_activity);

        email = (EditText) findViewById(R.id.email);
        sign_in = (Button) findViewById(R.id.sign_in);

        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String em = email.getText().toString().trim();
                // Input made only of spaces is empty after trim, so it is turned away with a
                // toast.
                if (em.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter your email", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                editor.putString("email", em);
                // commit writes the value synchronously, so the email is stored before
                // HomePageActivity reads it.
                editor.commit();
                startActivity(new Intent(LogIn.this, HomePageActivity.class));
                // Finishing removes LogIn from the back stack, so back from the home page does not
                // return here.
                finish();
            }
        });
    }
}
