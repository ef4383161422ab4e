/*
 * Fetches a list of study items over HTTP, decodes each one and shows them in a two-column grid.
 * onCreate must run first, because it stores the host activity and the "type" argument that the
 * request uses. onCreateView inflates the layout and starts getstudymaterials. That task fills fds
 * on a background thread, then onPostExecute calls showList on the UI thread to bind fds to the
 * RecyclerView.
 */
package gallatia.in.studymaterials;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cafinal.app.R;

import gallatia.in.cafoundationflashcards.DeckListActivity;
import gallatia.in.cafoundationflashcards.HttpHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListStudyMaterial extends Fragment {

    RecyclerView listView =null;
    /**
     * Replaced with a new list on each fetch. It stays empty if the request returns null. If
     * parsing fails midway, it keeps only the items read before the error.
     */
    ArrayList<StudyMaterial> fds;
    SwipeRefreshLayout swipeRefreshLayout;
    int exam_id;
    DeckListActivity main_activity;
    private String TAG = ListStudyMaterial.class.getSimpleName();
    public boolean is_showing=false;
    public String typ = "STUDYMAT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_material, container,
                false);
        listView = (RecyclerView) rootView.findViewById(R.id.study_material_list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
        // Started only after listView and swipeRefreshLayout are assigned, because the task's
        // UI-thread callbacks use both.
        new ListStudyMaterial.getstudymaterials().execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        main_activity = ((DeckListActivity) getActivity());
        // Fixed at 1 and used as the exam path segment of the request URL.
        this.exam_id= 1;
        // Overwrites the "STUDYMAT" default, so the request's typ parameter always comes from the
        // fragment arguments.
        this.typ = getArguments().getString("type");
    }

    // Get data from a HTTP endpoint
    public class getstudymaterials extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            SharedPreferences prefs = main_activity.getSharedPreferences("user", Context.MODE_PRIVATE);
            // Defaults to an empty string when no email is stored; Uri.encode escapes it for the
            // query string.
            String user_email = prefs.getString("email","");
            HttpHandler sh = new HttpHandler();
            String url = "https://www.studyapp.example/online_exams/" + exam_id + "/study_materials.json?email="+Uri.encode(user_email)+"&typ="+typ;
            String jsonStr = sh.makeServiceCall(url);
            fds = new ArrayList<>();
            if (jsonStr != null) {
                try {
                    JSONArray dataList=new JSONArray(jsonStr);
                    for(int i=0;i<dataList.length();i++){
                        JSONObject obj = (JSONObject)dataList.get(i);
                        StudyMaterial studyMaterial= new StudyMaterial();
                        // Checks run in order, so a name with several markers takes the first
                        // match. "RTP Paper 1" becomes "Paper 1" under "REVISION TEST PAPERS". The
                        // STUDYMAT and QP removals keep the following space, so "QP Law" becomes "
                        // Law".
                        if(obj.getString("name").contains("STUDYMAT")){
                            studyMaterial.setName(obj.getString("name").replace("STUDYMAT",""));
                            studyMaterial.setContent_type("STUDY MATERIALS");
                        }else if(obj.getString("name").contains("RTP")) {
                            studyMaterial.setName(obj.getString("name").replace("RTP ",""));
                            studyMaterial.setContent_type("REVISION TEST PAPERS");
                        }else if(obj.getString("name").contains("MTP")){
                            studyMaterial.setName(obj.getString("name").replace("MTP ",""));
                            studyMaterial.setContent_type("MOCK TEST PAPERS");
                        }else if(obj.getString("name").contains("QP")){
                            studyMaterial.setName(obj.getString("name").replace("QP",""));
                            studyMaterial.setContent_type("QUESTION PAPERS");
                        }
                        // The Base64 bytes are turned into a String with the platform default
                        // charset. A missing "encoded_data" key throws JSONException, which ends
                        // the loop.
                        studyMaterial.setContent(new String(Base64.decode(obj.getString("encoded_data").getBytes(), Base64.DEFAULT)));
                        fds.add(studyMaterial);
                    }
                    // Trailing placeholder entry for the ad slot
                    StudyMaterial ad= new StudyMaterial();
                    ad.setName("Ad");
                    fds.add(ad);
                } catch (final JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e(TAG, "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, so fds is complete when showList
            // reads it.
            swipeRefreshLayout.setRefreshing(false);
            showList();
        }
    }

    /**
     * Builds a new adapter and layout manager on each call rather than updating an existing
     * adapter.
     */
    public void showList(){
        StudyMaterialAdapter adapter = new StudyMaterialAdapter(getActivity(), fds);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position) {
                // The last item spans the full row
                if(position ==(fds.size() -1 )) {
                    return mLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
    }

}
