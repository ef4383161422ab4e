/*
 * Lists the courses stored as .db files in the app's courses folder, after first fetching any new
 * ones from a server. onCreateView keeps the list view and starts download_courses. Its
 * DownloadTask reads a JSON list of courses off the UI thread and saves each missing course as
 * <course_id>.db. When the task ends, show_courses reads every .db file through
 * NewCourseDatabaseHelper into the courses field. display then either binds those courses to the
 * list or, when there are none, shows the premium message and its button. The progress dialog pd
 * is a shared field: it is opened when the task starts and closed when it ends.
 */
package fragments;

import activities.MyApplication;
import activities.PaperListActivity;

import adapters.CourseListAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cafinal.app.R;

import db.NewCourseDatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import models.OnlineCourse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Rebuilt by each show_courses call and read by display; it is null until the first download
     * task has finished.
     */
    ArrayList<OnlineCourse> courses;
    final int OPEN_COUNT_LIMIT = 30;
    ProgressDialog pd;
    public CourseListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.course_list_fragment, container, false);
        mRecyclerView = (RecyclerView)v.findViewById(R.id.course_list);
        // The download runs on every view creation, and the list is only filled once the download
        // finishes.
        download_courses();
        return v;
    }

    public void download_courses()
    {
        new File(MyApplication.get_courses_folder(getActivity()));
        // true makes the task show a non-cancelable progress dialog until it ends.
        DownloadTask dt = new DownloadTask(true);
        dt.execute();
    }


    public void show_courses()
    {
        courses = new ArrayList<>();
        File f_courseselect = new File(MyApplication.get_courses_folder(getActivity()));
        // A missing folder, or one with no files, leaves courses empty, which display turns into
        // the premium message.
        if(f_courseselect.exists() && f_courseselect.listFiles().length > 0)
        {
            for(File f : f_courseselect.listFiles())
            {
                // Only .db files count, and each one yields one course through its own helper, so
                // three .db files give three rows.
                if(f.getAbsolutePath().endsWith(".db"))
                {
                    NewCourseDatabaseHelper ndb = new NewCourseDatabaseHelper(getContext(), f.getAbsolutePath());
                    OnlineCourse c = ndb.getCourse();
                    courses.add(c);
                }
            }
        }

        display();
    }

    public void display()
    {
        // With no course files at all, the list is hidden and the premium layout with its button
        // is shown in its place.
        if(courses.size() == 0)
        {
            mRecyclerView.setVisibility(View.GONE);
            LinearLayout ll = (LinearLayout)getView().findViewById(R.id.premium_message);
            ll.setVisibility(LinearLayout.VISIBLE);
            Button paynow = (Button)getView().findViewById(R.id.goto_prem);
            paynow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // is_pro is passed as the int 0 to the paper list screen.
                    Intent in = new Intent(getActivity(), PaperListActivity.class);
                    in.putExtra("is_pro", 0);
                    startActivity(in);
                }
            });
        }
        else {
            mRecyclerView.setHasFixedSize(true);
            // The adapter gets the course list and an empty string as its last argument.
            mRecyclerView.setAdapter(new CourseListAdapter(courses, R.layout.course_list_row, getContext(), ""));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    class DownloadTask extends AsyncTask<Void, Void, Void>
    {
        boolean show_progress = true;
        public DownloadTask(boolean show_progress)
        {
            this.show_progress = show_progress;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(show_progress) {
                pd = new ProgressDialog(getContext());
                pd.setTitle("Please wait");
                pd.setMessage("Loading courses...");
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // The email comes from the private "user" preferences.
                SharedPreferences shared = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                String email = shared.getString("email", "na");
                // The email goes into the URL encoded, the installation id as it is.
                // "na" is sent when no email has been saved.
                String sUrl = "https://www.lessonhub.example/online_courses/all_courses.json?em=" + Uri.encode(email) + "&i_id=" + MyApplication.get_installation_id(getActivity()) + "&exam_id=" + MyApplication.ONLINE_EXAM_ID;
                URL url = new URL(sUrl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setReadTimeout(10000 /* milliseconds */ );
                urlConnection.setConnectTimeout(15000 /* milliseconds */ );
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                // The body is read from a stream opened on the URL itself, line by line with a
                // newline after each line, and the whole text is parsed as one JSON array.
                BufferedReader br=new BufferedReader(new InputStreamReader(url.openStream()));

                String line;
                StringBuilder sb= new StringBuilder();

                while ((line=br.readLine()) !=null) {
                    sb.append(line+"\n");
                }
                br.close();

                String result=sb.toString();
                JSONArray ja = new JSONArray(result);
                // Each element must have url and course_id; a missing key throws and ends the
                // loop, and the courses already saved stay on disk.
                for(int i =0 ;i<ja.length();i++)
                {
                    JSONObject jo = (JSONObject)ja.get(i);
                    String sUrl_d = jo.getString("url");
                    int course_id = jo.getInt("course_id");
                    File f_download_path = new File(MyApplication.get_courses_folder(getActivity()));
                    f_download_path.mkdirs();
                    // An existing <course_id>.db is kept as it is and not downloaded again.
                    if(!new File(f_download_path.getAbsolutePath() + "/" + course_id + ".db").exists())
                    MyApplication.download_file(getActivity(), sUrl_d, f_download_path.getAbsolutePath() + "/" + course_id + ".db");
                }
            }
            catch (Exception e)
            {
                // Any failure, network or JSON, is only printed; onPostExecute still runs and
                // lists whatever .db files are on disk.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The screen was left while downloading: there is nothing left to list the courses in.
            if(getActivity() == null) return;
            if(show_progress) {
                pd.dismiss();
            }
            // show_courses runs on the UI thread here, after the dialog has been closed.
            show_courses();
        }
    }
}
