/*
 * Shows the children of one node in a course's content tree, and shows a purchase prompt to users
 * who are not pro. On view creation it reads the course and parent ids from the hosting
 * VideoContentActivity. show_courses then loads the matching rows from a per-course database file
 * and either fills the RecyclerView, closes the screen or opens the locked dialog. The two
 * download methods fetch course folders, or a section's folders and videos, through the shared
 * Volley queue and write them with the course helper. After writing they record a download time in
 * preferences and, when run with a progress dialog, redraw the list by calling show_courses again.
 */
package fragments;

import activities.MyApplication;
import activities.RequestQueueSingleton;
import activities.VideoContentActivity;
import activities.WebActivity;

import adapters.VideoContentAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cafinal.app.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import db.CourseDatabaseHelper;
import db.NewCourseDatabaseHelper;

import java.util.ArrayList;

import models.VideoContent;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoContentFragment extends Fragment {

    /**
     * Found in onCreateView before show_courses is first called, which this order needs because
     * the non-empty branch of show_courses binds an adapter to it.
     */
    RecyclerView recyclerView;
    /**
     * Copied from the host activity at view creation, and read by show_courses to pick the
     * database file and the rows. The download methods take their own course_id and parent_id
     * parameters, which hide these fields inside them.
     */
    int course_id, parent_id;
    /**
     * Created only when a download runs with with_dialog true, and dismissed by that download's
     * listeners. A second download started before the first returns replaces this reference.
     */
    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_list_fragment, container, false);
        // The cast needs the fragment to be hosted by VideoContentActivity; any other host throws
        // ClassCastException here.
        course_id = ((VideoContentActivity)getContext()).getCourseId();
        parent_id = ((VideoContentActivity)getContext()).getParent_id();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.content_list);
        show_courses();
        return rootView;
    }

    public void show_courses(){
        // Opens the database file named after the course id inside the app's courses folder, so
        // course 7 maps to <folder>/7.db. The helper is closed straight after the single read.
        NewCourseDatabaseHelper courseDbHelper = new NewCourseDatabaseHelper(getActivity(), MyApplication.get_courses_folder(getContext())+"/"+course_id+".db");
        ArrayList<VideoContent> vc = courseDbHelper.getSubContent(course_id, parent_id);
        courseDbHelper.close();
        // On an empty result, a user with is_pro 0 gets the locked dialog and one with is_pro 1
        // gets a toast before the activity closes. Any other is_pro value falls through to the
        // else branch and binds an empty list.
        if(vc.size()==0 && MyApplication.is_pro==0){
            locked_dialog();
        }else if(vc.size()==0 && MyApplication.is_pro==1){
            Toast.makeText(getContext(), "Videos will be uploaded soon!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }else {
            recyclerView.setHasFixedSize(true);
            VideoContentAdapter adapter = new VideoContentAdapter(vc, getContext());
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // With rows present, a user who is not pro is still prompted when the first row's type
            // is "Video", and the bound list stays behind the dialog. When the first row is a
            // folder, the list stays usable.
            if (MyApplication.is_pro==0 && vc.get(0).getContent_type().equals("Video"))
                locked_dialog();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and has two buttons. Each button dismisses it and
     * finishes the activity, so the user cannot return to the list from it.
     */
    public void locked_dialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.locked_dialog);
        dialog.show();
        dialog.setCancelable(false);
        Button cancel = (Button) dialog.findViewById(R.id.close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        Button buy = (Button) dialog.findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Picks the product: a hin_course_id of 0 always uses eng_course_id, otherwise a
                // lang containing "HINDI" uses hin_course_id and any other language uses
                // eng_course_id. Each branch opens WebActivity on the buy URL, with the user's
                // email as the em parameter.
                if(MyApplication.hin_course_id==0){
                    Intent a = new Intent(getContext(), WebActivity.class);
                    String cap_email = MyApplication.getEmail(getContext());
                    a.putExtra("url", "https://www.coursestore.example/buy_course?product_id="+ MyApplication.eng_course_id+"&em="+cap_email);
                    getContext().startActivity(a);
                }else if(MyApplication.lang.contains("HINDI")){
                    Intent a = new Intent(getContext(), WebActivity.class);
                    String cap_email = MyApplication.getEmail(getContext());
                    a.putExtra("url", "https://www.coursestore.example/buy_course?product_id="+ MyApplication.hin_course_id+"&em="+cap_email);
                    getContext().startActivity(a);
                }else{
                    Intent a = new Intent(getContext(), WebActivity.class);
                    String cap_email = MyApplication.getEmail(getContext());
                    a.putExtra("url", "https://www.coursestore.example/buy_course?product_id="+ MyApplication.eng_course_id+"&em="+cap_email);
                    getContext().startActivity(a);
                }
                // Runs after WebActivity has been started, so leaving the purchase page does not
                // return to this list.
                getActivity().finish();
            }
        });
    }

    /**
     * Fetches a course's top-level sections as a JSON array and stores each one as a "Folder" row
     * with parent 0, keyed by its section id. With with_dialog true, a progress dialog blocks the
     * screen until the response or error arrives, and success reloads the list.
     */
    public void download_course_content_data(final int course_id, boolean with_dialog){
        String url = "https://www.coursestore.example/online_courses/"+ course_id +"/course_contents.json";
        String email = getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na");
        // The query carries the saved email, or "na" when none is stored, plus the installation
        // id.
        url = url+"?em="+email +"&i_id="+MyApplication.get_installation_id(getActivity());
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    CourseDatabaseHelper db = MyApplication.getHelper(getContext());
                    ArrayList<Integer> video_ids = new ArrayList<>();
                    for(int i=0;i<response.length();i++){
                        JSONObject jo = (JSONObject) response.get(i);
                        VideoContent vc = new VideoContent();
                        vc.setCourse_id(course_id);
                        vc.setContent_type("Folder");
                        vc.setVideo_title(jo.getString("title"));
                        vc.setParent_id(0);
                        vc.setCourse_section_id(jo.getInt("id"));
                        db.create_video_content(vc);
                    }
                    db.remove_stale_videos(video_ids.toArray(), "video_contents", "video_content_id", course_id);
                    // After the rows are written, resets the open_count pref and records the
                    // current time under cd_d in the video_classes preferences.
                    db.add_pref("open_count", "0");
                    db.close();
                    SharedPreferences preferences = getContext().getSharedPreferences("video_classes", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("cd_d", System.currentTimeMillis());
                    editor.commit();
                }catch (Exception e){e.printStackTrace();}
                // On success with a dialog, rebuilds the list from the database so the new rows
                // appear.
                if(with_dialog){pd.dismiss();show_courses();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request here only closes the dialog and does not reload the list.
                if(with_dialog)
                    pd.dismiss();
            }
        });
        // The dialog is shown after the request is built but before it is queued, so pd is set
        // before any callback can use it.
        if(with_dialog){
            pd = new ProgressDialog(getContext());
            pd.setTitle("Please wait");
            pd.setMessage("Loading courses...");
            pd.setCancelable(false);
            pd.show();
        }
        // Every download in this fragment uses this tag, so the queue can cancel them together by
        // tag.
        jsonArrayRequest.setTag("Download Content");
        RequestQueueSingleton.getInstance(getContext()).getRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Fetches one section's children. The course_sections array gives sub-folders, stored under
     * the given parent_id. The video_contents array gives items, stored under the local row id of
     * the section row that matches course_section_id and course_id.
     */
    public void download_course_sub_content_data(final int course_id, boolean with_dialog, int course_section_id, int parent_id){
        String url = "https://www.coursestore.example/online_courses/"+ course_id+"/sub_sections.json";
        String email = getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "na");
        url = url+"?course_section_id="+course_section_id+"&em="+email +"&i_id="+MyApplication.get_installation_id(getActivity());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CourseDatabaseHelper db = MyApplication.getHelper(getContext());
                    ArrayList<Integer> video_ids = new ArrayList<>();
                    JSONArray course_sections = response.getJSONArray("course_sections");
                    for(int i=0;i<course_sections.length();i++){
                        JSONObject jo = (JSONObject)course_sections.get(i);
                        VideoContent vc = new VideoContent();
                        vc.setCourse_id(course_id);
                        vc.setContent_type("Folder");
                        vc.setVideo_title(jo.getString("title"));
                        vc.setCourse_section_id(jo.getInt("id"));
                        vc.setParent_id(parent_id);
                        db.create_video_content(vc);
                    }
                    JSONArray video_contents = response.getJSONArray("video_contents");
                    // Looks up the database id of the section row, so videos attach to it rather
                    // than to the passed parent_id. The long result is narrowed to int.
                    long pid = db.getId(course_section_id, course_id);
                    for(int i=0;i<video_contents.length();i++){
                        JSONObject jo = (JSONObject)video_contents.get(i);
                        VideoContent vc = new VideoContent();
                        vc.setParent_id((int)pid);
                        vc.setVideo_content_id(jo.getInt("id"));
                        vc.setVideo_title(jo.getString("video_title"));
                        vc.setVideo_description(jo.getString("video_description"));
                        vc.setVideo_duration(jo.getString("video_duration"));
                        vc.setVideo_url(jo.getString("video_url"));
                        vc.setThumb_url(jo.getString("thumb_url"));
                        vc.setVideo_size(jo.getInt("video_size"));
                        vc.setContent_type(jo.getString("content_type"));
                        vc.setCourse_section_id(course_section_id);
                        vc.setCourse_id(course_id);
                        vc.setIs_pro(jo.getInt("is_pro"));
                        vc.setReadable_size(jo.getString("video_readable_size"));
                        db.create_video_content(vc);
                        // Collects each stored video's server id, so remove_stale_videos gets the
                        // ids present in this response for this section.
                        video_ids.add(vc.getVideo_content_id());
                    }
                    db.remove_stale_videos(video_ids.toArray(), "video_contents", "video_content_id", course_section_id);
                    db.add_pref("open_count", "0");
                    db.close();
                    SharedPreferences preferences = getContext().getSharedPreferences("video_classes", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("cd_d", System.currentTimeMillis());
                    editor.commit();

                }catch (Exception e){e.printStackTrace();}
                if(with_dialog){pd.dismiss();show_courses();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the top-level download, an error here with a dialog also calls
                // show_courses after dismissing it.
                if(with_dialog){pd.dismiss();show_courses();}
            }
        });
        if(with_dialog){
            pd = new ProgressDialog(getContext());
            pd.setTitle("Please wait");
            pd.setMessage("Loading courses...");
            pd.setCancelable(false);
            pd.show();
        }
        jsonObjectRequest.setTag("Download Content");
        RequestQueueSingleton.getInstance(getContext()).getRequestQueue().add(jsonObjectRequest);
    }

}
