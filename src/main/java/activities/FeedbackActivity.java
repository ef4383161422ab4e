/*
 * Collects free-text feedback and posts it as JSON to a backend server, then tells the user
 * whether it was accepted. The click handler rejects an empty entry with a toast and otherwise
 * starts a background task with the current text. The task shows a blocking progress dialog, sends
 * the stored user email, the text and a fixed app tag, and sets its success flag only when the
 * server answers 200 or 201. When it finishes, the dialog is dismissed and the user sees either a
 * retry toast or a confirmation whose OK button clears the input. The progress dialog lives in an
 * activity field so the task's start and finish steps share it.
 */
package activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cafinal.app.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import models.OnlineCourse;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    EditText feedback_txt;
    Button submit;
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        feedback_txt = findViewById(R.id.feedback);
        submit = findViewById(R.id.submit);

        MyApplication.log_visit(this,"Visited feedback page",new Date());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected, so text made only of spaces, such as "
                // ", is still sent.
                if(!feedback_txt.getText().toString().equals("")){
                    // A fresh task is built on each click because an AsyncTask instance can be
                    // executed only once; the text is captured at click time.
                    new submit_feedback(feedback_txt.getText().toString()).execute();
                }else{
                    Toast.makeText(getApplicationContext(), "Please enter feedback", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    class submit_feedback extends AsyncTask<Void, Void, Void> {
        String feedback;
        /**
         * Stays false unless the server answers 200 or 201 and the body is fully read;
         * onPostExecute picks the message from it.
         */
        boolean submitted = false;
        ArrayList<OnlineCourse> courses = new ArrayList<>();

        public submit_feedback(String feedback) {
            this.feedback = feedback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pd = new ProgressDialog(FeedbackActivity.this);
            pd.setTitle("Please wait");
            pd.setMessage("submiting...");
            // Without cancel, the back key cannot close the dialog, so the screen stays blocked
            // until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection con = null;
            try {
                URL obj = new URL("https://www.app-backend.example/app_feedback.json");
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setAllowUserInteraction(false);
                // 60000 ms is 60 seconds each for connecting and for reading, so a silent server
                // can keep the dialog up for about two minutes.
                con.setConnectTimeout(60000);
                con.setReadTimeout(60000);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                con.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                con.connect();
                SharedPreferences prefs = getSharedPreferences("user",MODE_PRIVATE);
                JSONObject childObj = new JSONObject();
                // Falls back to "na" when no email has been stored under the "user" preferences.
                childObj.put("user_email",prefs.getString("email","na"));
                childObj.put("feedback",feedback);
                childObj.put("from_app","ca final");
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // The body is a single JSON object, for example
                // {"user_email":"na","feedback":"Great app","from_app":"ca final"}.
                writer.write(childObj.toString());
                writer.flush();
                writer.close();
                os.close();
                // Asking for the status is what sends the finished request and waits for the
                // reply, so the writer must be closed first.
                int status = con.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK || status==HttpURLConnection.HTTP_CREATED) {
                    // The success body is drained and closed but not used; submitted is set only
                    // after reading, so a failure mid-read leaves it false.
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String sCurrentLine;
                    StringBuilder jsonString = new StringBuilder();
                    while ((sCurrentLine = br.readLine()) != null) {
                        jsonString.append(sCurrentLine + "\n");
                    }
                    br.close();
                    submitted = true;

                }else if(status== HttpURLConnection.HTTP_UNAUTHORIZED){
                    // For 401, 422 and 500 the reply is read from the error stream and discarded;
                    // submitted stays false, and any other status skips reading entirely.
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String sCurrentLine;
                    StringBuilder jsonString = new StringBuilder();
                    while ((sCurrentLine = br.readLine()) != null) {
                        jsonString.append(sCurrentLine + "\n");
                    }
                    br.close();

                }else if(status==422){
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String sCurrentLine;
                    StringBuilder jsonString = new StringBuilder();
                    while ((sCurrentLine = br.readLine()) != null) {
                        jsonString.append(sCurrentLine + "\n");
                    }
                    br.close();

                }else if(status==HttpURLConnection.HTTP_INTERNAL_ERROR){
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String sCurrentLine;
                    StringBuilder jsonString = new StringBuilder();
                    while ((sCurrentLine = br.readLine()) != null) {
                        jsonString.append(sCurrentLine + "\n");
                    }
                    br.close();

                }

            }catch (Exception e){
                // Any exception here, whether from the network, the stream or the JSON, is printed
                // and swallowed, leaving submitted false so the user sees the retry toast.
                e.printStackTrace();
            }finally {
                if (con != null) {
                    // Runs on success and failure alike, releasing the connection.
                    con.disconnect();
                }
            }
            Log.d("MARTIN","SUBMITTED");
            return null;
        }

        /**
         * Reports success only when the server accepted the feedback; nothing is shown once the
         * screen is gone.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Checked before touching the dialog, because a finishing or destroyed activity can no
            // longer show or safely dismiss windows.
            if(isFinishing() || isDestroyed())
                return;
            // Dismiss the progress dialog
            pd.dismiss();
            if(!submitted){
                Toast.makeText(getApplicationContext(), "Feedback could not be submitted, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FeedbackActivity.this);
            // set title
            alertDialogBuilder.setTitle("Successfuly submited!");

            // set dialog message
            alertDialogBuilder
                    .setMessage("Thank you for your feedback!")
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Clearing the field after confirmation keeps the same text from being
                            // sent again by accident.
                            feedback_txt.setText("");
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }
}
