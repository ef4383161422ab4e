/*
 * Shows one course's content as an expandable tree of sections and videos, chosen through a
 * language spinner and a paper spinner. On creation it uses stored timestamps to decide whether to
 * download every course database again (DownloadTask). It then takes the language and paper filter
 * JSON from cache or the network (download_filter, LoadFilter), fills the spinners (setup_filter),
 * and loads the selected paper's tree off the UI thread (LoadFromDb, which calls load_structure).
 * load_structure fills the shared lists al, tmp_al and vcs and the free and total counters, which
 * LoadFromDb.onPostExecute uses to build the adapter and to show or hide the unlock header. The
 * hosting activity must be a CourseListActivity, and a failed download closes it after a toast.
 */
package fragments;

import activities.CourseListActivity;
import activities.MyApplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cafinal.app.R;

import com.jaredrummler.materialspinner.MaterialSpinner;

import db.NewCourseDatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import models.VideoContent;

import org.json.JSONArray;
import org.json.JSONObject;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

public class CourseContentFragment extends Fragment {

    /**
     * Items of lang_filter are Lang objects and items of paper_filter are Paper objects; the
     * listeners and load_structure cast getItems() entries to these types.
     */
    MaterialSpinner lang_filter;
    MaterialSpinner paper_filter;
    /**
     * Replaced by every LoadFromDb.onPostExecute with a new adapter over al; refresh_list needs a
     * load to have finished first.
     */
    TreeViewAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout header_vid;
    /**
     * al holds one top-level node per section, with that section's videos as children, and is what
     * the adapter shows.
     */
    ArrayList<TreeNode> al = new ArrayList<>();
    /**
     * tmp_al holds the child nodes in flat order across all sections, and vcs holds the matching
     * VideoContent objects, so one position indexes both lists.
     */
    ArrayList<TreeNode> tmp_al = new ArrayList<>();
    /**
     * JSON array of languages, each with a "name" and a "courses" array of objects with "name" and
     * "course_id"; read from preferences or set by LoadFilter, then parsed by setup_filter.
     */
    String filter_data;
    /**
     * Shared by all three tasks: each task that shows progress puts a new dialog here, and the
     * dismissing code checks for null and isShowing first.
     */
    ProgressDialog pd;
    ArrayList<VideoContent> vcs = new ArrayList<>();
    ArrayList<VideoContent> titleArr = new ArrayList<>();
    ArrayList<ArrayList<VideoContent>> contentArr = new ArrayList<ArrayList<VideoContent>>();
    /**
     * Static, so every instance shares it; onScrolled writes it and onScrollStateChanged reads it
     * to hide or show the header.
     */
    static boolean scroll_down;
    /**
     * load_structure resets and recounts both for each course; equal values mean no class is
     * locked.
     */
    int total_free = 0;
    int total_vid = 0;

    /**
     * Inflates the layout, chooses between cached and fresh course data, and wires the spinner
     * listeners; loading is asynchronous, so the view is returned before the list is filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.content_list_fragment,container,false);
        recyclerView = (RecyclerView)v.findViewById(R.id.content_list);
        lang_filter = (MaterialSpinner)v.findViewById(R.id.language_spinner);
        paper_filter = (MaterialSpinner)v.findViewById(R.id.paper_spinner);
        header_vid = (LinearLayout)v.findViewById(R.id.header_vid);

        // Every timestamp in the "user" preferences is stored as a string in the MyApplication.sdf
        // format.
        SharedPreferences sp = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        String last_course_download = sp.getString("last_course_downloaded_at",null);
        String last_payment_at = sp.getString("last_payment_at",null);
        // For both values 0 means no stored time.
        int last_download = 0;
        int last_payment = 0;
        if (last_course_download!=null) {
            Date last_course_date = new Date();
            try {
                // If parsing fails the date stays at now, so the gap is 0 minutes and is then
                // bumped to 1, which keeps the cached path.
                last_course_date = MyApplication.sdf.parse(last_course_download);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date curr = new Date();
            // Whole minutes since the download, divided while still a long so a gap of weeks
            // does not overflow int.
            last_download = (int)((curr.getTime() - last_course_date.getTime())/(1000*60));
            // A value of 0 is reserved for "never downloaded", so a download less than a minute
            // old is bumped to 1 to keep the cached path.
            if (last_download == 0) {
                last_download = 1;
            }
        }

        if (last_payment_at!=null) {
            Date last_payment_d = new Date();
            try {
                // If parsing fails the date stays at now, so last_payment is 0 and counts as no
                // recent payment.
                last_payment_d = MyApplication.sdf.parse(last_payment_at);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date curr = new Date();
            // Whole minutes as above, so a payment 3 minutes ago forces a fresh course download
            // and one 63 minutes ago does not.
            last_payment = (int)((curr.getTime() - last_payment_d.getTime())/(1000*60));
        }

        Log.d("DEVON - ", last_download + " lp " + last_payment + " " + last_course_download);

        // Reuses the downloaded course files only when they are at most an hour old and the last
        // payment is not 1 to 4 minutes old; otherwise all course databases are fetched again before
        // the filter loads.
        if (last_download != 0 && last_download <= 60 && (last_payment <= 0 || last_payment >= 5)) {
            download_filter();
        } else {
            // DownloadTask ends by calling download_filter, so both branches reach setup_filter
            // and then LoadFromDb.
            new DownloadTask(true).execute();
        }

        lang_filter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                Lang curr_lang = (Lang)lang_filter.getItems().get(position);
                // The previous paper index is carried over to the new language's paper list when
                // that list is long enough; otherwise its first paper stays selected.
                int selected_paper_index = paper_filter.getSelectedIndex();
                paper_filter.setItems(curr_lang.papers);
                if (selected_paper_index < curr_lang.papers.size()) {
                    paper_filter.setSelectedIndex(selected_paper_index);
                }
                Paper curr_paper = (Paper)paper_filter.getItems().get(paper_filter.getSelectedIndex());
                // From HONEYCOMB on, the load goes to the thread pool executor, so it runs beside
                // other tasks instead of waiting in the default executor's queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Log.d("DEVON Calling 1 ", "CAll from onchange....");
                    new LoadFromDb(true, curr_paper.course_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new LoadFromDb(true, curr_paper.course_id).execute();
                }
            }
        });

        // A paper change keeps the language and reloads the tree for the chosen paper's course_id.
        paper_filter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                Paper curr_paper = (Paper)paper_filter.getItems().get(position);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new LoadFromDb(true, curr_paper.course_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new LoadFromDb(true, curr_paper.course_id).execute();
                }
            }
        });


        return v;
    }

    /**
     * Uses the stored filter when it was saved at most 10 hours ago and fetches it otherwise. With
     * no stored time, parsing null throws, the date stays at now and the diff is about 0, but the
     * null check still sends control to LoadFilter.
     */
    public void download_filter() {
        SharedPreferences sp = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        String last_filter_downloaded = sp.getString("last_filter_downloaded",null);
        Date last_filter_date = new Date();
        try {
            last_filter_date = MyApplication.sdf.parse(last_filter_downloaded);
        } catch (Exception e) {

        }
        Date curr = new Date();
        long diff = curr.getTime() - last_filter_date.getTime();
        // 60 * 60 * 10 * 1000 = 36,000,000 ms, which is 10 hours: a filter saved 9 hours ago is
        // reused, one saved 11 hours ago is fetched again.
        if (last_filter_downloaded != null && diff <= 60 *60 * 10 * 1000) {
            filter_data = sp.getString("filter_data",null);
            setup_filter();
        } else {
            new LoadFilter(true).execute();
        }
    }


    /**
     * Builds one Lang per array entry, with its Papers named in upper case, then fills the
     * language spinner, shows the first language's papers and starts loading the selected paper.
     */
    public void setup_filter() {
        try {
            JSONArray jarr = new JSONArray(filter_data);
            ArrayList<Lang> langs = new ArrayList<>();
            ArrayList<Paper> papers = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobj = jarr.getJSONObject(i);
                Lang l = new Lang();
                l.name = jobj.getString("name");
                JSONArray j_papers = jobj.getJSONArray("courses");
                l.papers = new ArrayList<>();
                for (int k = 0; k < j_papers.length(); k++) {
                    JSONObject j_paper = j_papers.getJSONObject(k);
                    Paper p = new Paper();
                    p.name = j_paper.getString("name").toUpperCase();
                    p.course_id = j_paper.getInt("course_id");
                    papers.add(p);
                    l.papers.add(p);
                }
                langs.add(l);
            }
            // When the array is empty the paper spinner keeps its earlier items, and any failure
            // in reading the selection below lands in the catch block.
            lang_filter.setItems(langs);
            if (langs.size() > 0) {
                paper_filter.setItems((langs.get(0)).papers);
            }

            Paper curr_paper = (Paper)paper_filter.getItems().get(paper_filter.getSelectedIndex());
            Log.d("DEVON Calling 1 ", "CAll from setup");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LoadFromDb(true, curr_paper.course_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new LoadFromDb(true, curr_paper.course_id).execute();
            }

        }catch(Exception e) {
            // Any failure in parsing or selection ends here: an open dialog is dismissed after a
            // 2-second pause before the filter is fetched again.
            e.printStackTrace();
            if (pd != null && pd.isShowing()) {
                try{
                    Thread.sleep(2000);
                }catch(Exception e1){}
                pd.dismiss();
            }
            Log.d("Devon","Download filter 2");
            // The cached filter is unusable, so it is dropped and fetched again.
            getActivity().getSharedPreferences("user",Context.MODE_PRIVATE).edit().remove("last_filter_downloaded").commit();
            download_filter();
        }
    }

    /**
     * Marks the video at position pos of vcs as downloaded at path and puts a new node for it at
     * the same position of tmp_al. Positions start at 0, while load_structure numbers al_index
     * from 1, so the first video has al_index 1 and position 0.
     */
    public void refresh_list(int pos,String path) {
        VideoContent existing = vcs.get(pos);
        existing.setIs_downloaded(1);
        existing.setDownloaded_path(path);
        TreeNode<VideoContent> newOne = new TreeNode<>(existing);
        tmp_al.set(pos,newOne);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only redraws, for changes already made to the shown VideoContent objects.
     */
    public void refresh_list() {
        adapter.notifyDataSetChanged();
    }


    /**
     * A spinner entry whose toString gives the shown text; course_id also names the local database
     * file "<course_id>.db".
     */
    class Paper {
        String name;
        int course_id;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A language entry holding the papers that the paper spinner shows once it is chosen.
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
     * Fetches the course list and downloads each course's database into the courses folder as
     * "<course_id>.db", then stores the download time. doInBackground returns "" on success and
     * null on any exception.
     */
    class DownloadTask extends AsyncTask<Void,Void,String> {
        boolean show_progress = true;

        public DownloadTask(boolean show_progress) {
            this.show_progress = show_progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (show_progress) {
                pd = new ProgressDialog(getContext());
                pd.setTitle("Please wait");
                pd.setMessage("Loading courses...");
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                SharedPreferences sp = getContext().getSharedPreferences("user",Context.MODE_PRIVATE);
                String em = sp.getString("email","na");
                // The query carries the URL-encoded email ("na" when none is stored), the
                // installation id and the exam id.
                String url =  "https://www.coursestore.example/online_courses/all_courses.json?em=" + Uri.encode(em) +"&i_id="+MyApplication.get_installation_id(getActivity())+"&exam_id="+MyApplication.ONLINE_EXAM_ID;
                URL myUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setDoOutput(true);
                connection.connect();
                BufferedReader br = new BufferedReader(new InputStreamReader(myUrl.openStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line=br.readLine())!=null) {
                    sb.append(line+"\n");
                }
                br.close();
                String curr_json = sb.toString();
                // Expects an array of objects with "url" and "course_id"; for example course_id 7
                // is saved as "<courses folder>/7.db", the path LoadFromDb opens.
                JSONArray jarr = new JSONArray(curr_json);
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj = (JSONObject)jarr.get(i);
                    String course_url = jobj.getString("url");
                    int course_id = jobj.getInt("course_id");
                    File f = new File(MyApplication.get_courses_folder(getActivity()));
                    f.mkdirs();
                    MyApplication.download_file(getActivity(),course_url,f.getAbsolutePath() + "/" + course_id + ".db");
                }
                // The time is stored only when the loop finishes without an exception, so after a
                // failure the next visit downloads again.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE).edit();
                editor.putString("last_course_downloaded_at", MyApplication.sdf.format(new Date()) + "");
                editor.commit();
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The screen was left while downloading: there is nothing left to load into.
            if (getActivity() == null) return;
            if (show_progress) {
                pd.dismiss();
            }
            // null comes from any exception in doInBackground: the user sees a toast and the
            // activity closes.
            if (s == null) {
                Toast.makeText(getActivity(),"No Internet Connection!",Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                Log.d("Devon","Download filter 1");
                download_filter();
            }
        }
    }

    /**
     * Rebuilds the tree for one course from its local database and replaces the adapter; al,
     * tmp_al and vcs are cleared first so items from a previous paper do not remain.
     */
    class LoadFromDb extends AsyncTask<Void,Void,Void> {
        /**
         * show_progress decides whether a new dialog is put into pd; course_id picks the database
         * file to read.
         */
        boolean show_progress = true;
        int course_id;

        public LoadFromDb(boolean show_progress,int course_id) {
            this.show_progress = show_progress;
            this.course_id = course_id;
        }

        /**
         * Runs on the UI thread, so the lists are empty before load_structure refills them in the
         * background.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("Devon3","clearing al");
            al.clear();
            tmp_al.clear();
            vcs.clear();
            Log.d("Devon3","cleared al");
            if (show_progress) {
                pd = new ProgressDialog(getContext());
                pd.setTitle("Please wait");
                pd.setMessage("Loading Course...");
                pd.setCancelable(false);
                pd.show();
                Log.d("Devon3","loading from dbxxxx");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("Devon3","FROM DDD");

            try {
                Log.d("Devon3","loading from db1");
                // The file path must match the "<course_id>.db" name that DownloadTask writes.
                NewCourseDatabaseHelper ndh = new NewCourseDatabaseHelper(getActivity(),MyApplication.get_courses_folder(getContext()) + "/" + course_id + ".db");
                // Starting al_index at 0 makes the first video's al_index 1, because
                // load_structure increments before assigning.
                load_structure(ndh, course_id, null, 0, 0); // from 0 index
            } catch (Exception e) {
                // The exception is only logged; onPostExecute still builds the adapter from
                // whatever load_structure added.
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void res) {

            // The screen was left while loading: there is nothing left to show the course in.
            if (getActivity() == null) return;
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // The header shows the counts from load_structure; for 12 unlocked of 40 it reads
            // "12/40".
            VideoHeader vh = new VideoHeader();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("header_text","Currently, your classes are partially unlocked. You can watch <b>" + total_free + "/" + total_vid + "</b> unlocked classes. <u>Visit here to unlock all classes.</u>");
            vh.setArguments(bundle);
            try {
                // commitAllowingStateLoss lets the header be replaced even after the activity has
                // saved its state, and the try ignores any other failure.
                fm.beginTransaction().replace(R.id.header_vid, vh).commitAllowingStateLoss();
            } catch(Exception e) {

            }
            if (total_free == total_vid) {
                ((CourseListActivity)getActivity()).hide_unlock();
                header_vid.setVisibility(View.GONE);
            } else {
                ((CourseListActivity)getActivity()).show_unlock();
                header_vid.setVisibility(View.VISIBLE);
            }

            if (total_free != total_vid) {
                // The listener of a previous load is removed first, so filter changes do not stack
                // listeners.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (scroll_down) {
                            header_vid.setVisibility(View.GONE);
                        } else {
                            if (total_free != total_vid) {
                                header_vid.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // A move of more than 20 px in one callback marks the list as scrolled
                        // down, and an offset under 30 px marks it as back near the top; the
                        // header follows this when the scroll state next changes.
                        if (dy > 20) {
                            scroll_down = true;
                        } else if (recyclerView.computeVerticalScrollOffset() < 30) {
                            scroll_down = false;
                        }
                    }
                });
            }


            // Each load installs a new layout manager and a new adapter over the refilled al.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new TreeViewAdapter(al, Arrays.asList(new FileNodeBinder(getActivity(), CourseContentFragment.this)));
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * Fetches the filter JSON and checks it by parsing it as a JSONArray, then stores it in
     * filter_data and in preferences with the time, which download_filter treats as fresh for 10
     * hours.
     */
    class LoadFilter extends AsyncTask<Void,Void,String> {
        boolean show_progress = true;

        public LoadFilter(boolean show_progress) {
            this.show_progress = show_progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (show_progress) {
                pd = new ProgressDialog(getContext());
                pd.setTitle("Please wait");
                pd.setMessage("Loading courses...");
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String url =  "https://www.coursestore.example/online_courses/filtered_courses.json?exam_id="+MyApplication.ONLINE_EXAM_ID;
                URL myUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setDoOutput(true);
                connection.connect();
                BufferedReader br = new BufferedReader(new InputStreamReader(myUrl.openStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line=br.readLine())!=null) {
                    sb.append(line+"\n");
                }
                br.close();
                String curr_json = sb.toString();
                JSONArray jarr = new JSONArray(curr_json);
                // Set on the background thread and read by setup_filter from onPostExecute after
                // the task completes.
                filter_data = jarr.toString();


                SharedPreferences.Editor editor = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE).edit();
                editor.putString("filter_data", jarr.toString() + "");
                editor.putString("last_filter_downloaded", MyApplication.sdf.format(new Date()) + "");
                editor.commit();
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The screen was left while loading: there is nothing left to build the filter in.
            if (getActivity() == null) return;
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // null comes from any exception in the fetch or parse: a toast, then the activity
            // closes.
            if (s == null) {
                Toast.makeText(getActivity(),"No Internet Connection!",Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                Log.d("Devon","calling setup from on post");
                setup_filter();
            }
        }
    }

    /**
     * Runs on LoadFromDb's background thread and reads the spinner selections from there. It
     * records the current course and language in MyApplication, logs the visit, then builds one
     * section node per chapter with its videos as children and counts the unlocked and total
     * videos.
     */
    public void load_structure(NewCourseDatabaseHelper ndh,int course_id,TreeNode parent,int level,int al_index) {

        Log.d("Devon3","loading from db");

        MyApplication.CURRENT_COURSE = course_id;
        Lang curr_lang = (Lang)lang_filter.getItems().get(lang_filter.getSelectedIndex());
        MyApplication.CURRENT_LANG = curr_lang.name;
        MyApplication.log_visit(getContext(),"Visited Classes " + curr_lang.name + " " + paper_filter.getItems().get(paper_filter.getSelectedIndex()),new Date());

        String email = MyApplication.getEmail(getActivity());
        // The Base64 email, without padding and with "/" as "_", forms part of each local video
        // file name, so downloads are tied to the signed-in email.
        String encEmail =  new String(Base64.encode(email.getBytes(), Base64.NO_PADDING)).replace("/", "_");



        // Each chapter becomes a top-level node in al; its VideoContent later receives the
        // section's counts.
        ArrayList<VideoContent> sections = ndh.getChapters(course_id);
        total_free = 0;
        total_vid = 0;

        for(VideoContent vc:sections) {
            TreeNode<VideoContent> section = new TreeNode<>(vc);
            int total_vid_chap = 0;
            int total_free_chap = 0;
            ArrayList<VideoContent> contents = ndh.getSubContent(course_id, vc.getCourse_section_id());
            for(VideoContent vc1:contents) {
                vc1.setLevel(2);
                // For course 7, section 3 and video 15 the name is "7_3_15_<encoded email>.enc".
                String eName = course_id + "_"+vc1.getCourse_section_id() + "_" + vc1.getVideo_content_id() + "_" + encEmail + ".enc";
                String destination = Environment.getExternalStorageDirectory().getPath() + "/CA Final Downloads/" + "courses";
                // A downloaded video is looked up in the "CA Final Downloads/courses" folder on
                // external storage.
                if((new File(destination + "/"+eName)).exists()) {
                    File encFile = new File(destination + "/"+eName);
                    // A file that cannot be opened leaves its video out of the tree and both
                    // counts, and the video takes no al_index.
                    if (isFilelocked(encFile)) { // skip files that cannot be opened
                        continue;
                    }
                    // A size that differs from the stored one marks an unfinished download, which
                    // is deleted so it can be fetched again; for example 1,048,576 bytes on disk
                    // against 2,097,152 expected gives is_downloaded 0.
                    if ((int)encFile.length() != vc1.getVideo_size()) {
                        vc1.setIs_downloaded(0);
                        encFile.delete();
                    } else {
                        vc1.setIs_downloaded(1);
                        vc1.setDownloaded_path(destination + "/"+eName);
                    }
                }

                // al_index runs across all sections, so it differs for each listed video in one
                // course.
                al_index++;
                vc1.setAl_index(al_index);
                TreeNode<VideoContent> sub_vc = new TreeNode<>(vc1);
                section.addChild(sub_vc);
                tmp_al.add(sub_vc);
                vcs.add(vc1);
                // A sub-folder is listed but is no class: it stays out of both counts.
                if ("Folder".equals(vc1.getContent_type())) continue;
                // Free and pro videos both count as unlocked; the section total counts every video.
                if (vc1.is_free_video()) {
                    total_free_chap++;
                    total_free++;
                } else {
                    if (vc1.getIs_pro_video() == 1) {
                        total_free_chap++;
                        total_free++;
                    }
                }
                total_vid_chap++;
                total_vid++;
            }
            // setLocked receives the section's total and setUnlocked its unlocked count; for 5
            // videos with 2 free and 1 pro they get 5 and 3.
            vc.setLocked(total_vid_chap);
            vc.setUnlocked(total_free_chap);
            al.add(section);
        }
    }


    /**
     * Opens the file and reads one byte: false if that works, true on any other I/O error, and on
     * FileNotFoundException true only when the file still exists, meaning it is present but cannot
     * be opened.
     */
    public boolean isFilelocked(File file) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            inputStream.read();
        } catch (FileNotFoundException e) {
            return file.exists();
        } catch (IOException e) {
            return true;
        }
        return false;
    }

}
