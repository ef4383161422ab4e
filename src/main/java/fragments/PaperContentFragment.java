/*
 * Shows a course's chapters and their contents as an expandable tree, read from the course's .db
 * file in the courses folder. onCreateView reads page_type and course_id from the arguments and
 * starts LoadFromDb. That task clears the shared lists on the UI thread, runs load_structure in
 * the background, then builds the tree adapter and a header fragment with the unlocked counts.
 * load_structure also checks each content's downloaded file on external storage, marking it
 * downloaded or deleting it when its size differs. refresh_list lets the row binder mark an item
 * downloaded after the tree is shown.
 */
package fragments;

import activities.MyApplication;

import android.app.ProgressDialog;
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

import cafinal.app.R;

import db.NewCourseDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import models.VideoContent;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

public class PaperContentFragment extends Fragment {
    RecyclerView recyclerView;
    TreeViewAdapter adapter;
    /**
     * Top-level chapter nodes; these are what the tree adapter is given.
     */
    ArrayList<TreeNode> al = new ArrayList<>();
    /**
     * Every content node in load order, across all chapters, kept index for index with vcs.
     */
    ArrayList<TreeNode> tmp_al = new ArrayList<>();
    ArrayList<VideoContent> vcs = new ArrayList<>();
    ArrayList<VideoContent> titleArr = new ArrayList<>();
    ArrayList<ArrayList<VideoContent>> contentArr = new ArrayList<>();
    ProgressDialog pd;
    static boolean scroll_down = false;
    String page_type;
    String filter_data;
    int course_id;
    LinearLayout header_vid;
    /**
     * Counts over the whole course, shown in the header as total_free/total_vid.
     */
    int total_free = 0;
    int total_vid = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.paper_content_fragment, container, false);
        // Arguments must be set before the fragment is shown, or getArguments() is null here.
        page_type = this.getArguments().getString("page_type");
        course_id = this.getArguments().getInt("course_id");
        recyclerView = (RecyclerView)v.findViewById(R.id.content_list);
        header_vid = (LinearLayout)v.findViewById(R.id.header_vid);
        // From Honeycomb on, executeOnExecutor lets this task run in parallel with other
        // AsyncTasks instead of queueing behind them.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
            new LoadFromDb(true, course_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new LoadFromDb(true,course_id).execute();
        return v;

    }


    public void refresh_list(int pos, String path)
    {
        // pos indexes vcs and tmp_al together, because load_structure appends to both in the same
        // order.
        VideoContent t = vcs.get(pos);
        t.setIs_downloaded(1);
        t.setDownloaded_path(path);

        TreeNode tn = new TreeNode(t);
        // t is the same object the chapter's child node wraps, so the change shows on the redraw
        // that follows.
        tmp_al.set(pos, tn);
        adapter.notifyDataSetChanged();
    }

    public void refresh_list()
    {
        adapter.notifyDataSetChanged();
    }

    public void load_structure(NewCourseDatabaseHelper ndb, int course_id, TreeNode parent, int al_index, int node_index)
    {
        Log.d("Brenna3", "loading from db");
        // Sets the shared current course, which FooterAd reads when it builds its purchase URL.
        MyApplication.CURRENT_COURSE = course_id;
        MyApplication.log_visit(getContext(), "Visited Classes " + course_id, new Date());
        String em = MyApplication.getEmail(getActivity());
        String encEmail = new String(Base64.encode(em.getBytes(), Base64.NO_PADDING)).replace("/", "_");

        ArrayList<VideoContent> vbs = ndb.getChapters(course_id);
        // The totals start again from zero on every load; al, tmp_al and vcs are cleared before it.
        total_free = 0;
        total_vid = 0;
        for (VideoContent vb2 : vbs) {

            TreeNode chapter_node = new TreeNode(vb2);
            int total_free_chap = 0;
            int total_vid_chap = 0;
            for (VideoContent vb : ndb.getSubContent(course_id, vb2.getCourse_section_id())) {

                vb.setLevel(2);

                // The downloaded file name is built from the course, section and content ids plus
                // the email in Base64 without padding (a "/" made "_"), so a file is only found
                // under the same email.
                String filename = course_id + "_" + vb.getCourse_section_id() + "_" + vb.getVideo_content_id() + "_" + encEmail + ".enc";
                // Downloads live in a fixed folder on external storage, not under the courses
                // folder the .db files come from.
                String filepath = Environment.getExternalStorageDirectory().getPath() + "/CA Final Downloads/" + "courses";

                if ((new File(filepath + "/" + filename)).exists()) {

                    File f = new File(filepath + "/" + filename);
                    // A file that cannot be opened and read skips the content entirely, so it gets
                    // no node, no index and no count.
                    if (isFilelocked(f)) {
                    continue;
                } else {
                    // On a size mismatch, such as a partial download, the item is marked not
                    // downloaded and the file is deleted.
                    if ((int) f.length() != vb.getVideo_size()) {
                        vb.setIs_downloaded(0);
                        f.delete();
                    } else {
                        vb.setIs_downloaded(1);
                        vb.setDownloaded_path(filepath + "/" + filename);
                    }
                }
            }
            // node_index counts contents across all chapters from 1, since the caller passes 0:
            // the third content of the course gets 3, whichever chapter it is in.
            node_index += 1;
            vb.setAl_index(node_index);

            TreeNode child_node = new TreeNode(vb);
            chapter_node.addChild(child_node);
            tmp_al.add(child_node);
            vcs.add(vb);
            // A sub-folder is listed but is no class: it stays out of both counts.
            if ("Folder".equals(vb.getContent_type())) continue;
            // Free videos and those with is_pro_video 1 both count as unlocked.
            if (vb.is_free_video() || vb.getIs_pro_video() == 1) {
                total_free_chap += 1;
                total_free += 1;
            }
            total_vid_chap += 1;
            total_vid += 1;
        }
            // Example: a chapter with four classes, one of them free, plus a Folder gets
            // setLocked(4) and setUnlocked(1).
            vb2.setLocked(total_vid_chap);
            vb2.setUnlocked(total_free_chap);
            al.add(chapter_node);

    }
}

    public boolean isFilelocked(File file) {
        // Starts true, so an IOException other than FileNotFoundException while reading reports
        // the file as locked.
        boolean locked = true;

        // Reading one byte shows the file can be opened and read; try-with-resources closes the
        // stream.
        try (FileInputStream stream = new FileInputStream(file)) {
            stream.read();
            locked = false;
        } catch (FileNotFoundException e) {

            // A file that exists but cannot be opened counts as locked, and one that is gone does
            // not.
            locked = file.exists();
        } catch (IOException e) {
        }

        return locked;
    }


    class LoadFromDb extends AsyncTask<Void, Void, Void>
    {
        boolean show_progress = false;
        int course_id;
        public LoadFromDb(boolean show_progress, int course_id)
        {
            this.show_progress = show_progress;
            this.course_id = course_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("Brenna3","clearing al");
            // al, tmp_al and vcs are cleared on the UI thread before the background load adds to
            // them again.
            al.clear();
            tmp_al.clear();
            vcs.clear();
            Log.d("Brenna3","cleared al");
            if(show_progress)
            {
                // pd is a fragment field, so onPostExecute can find it and dismiss it.
                pd = new ProgressDialog(getContext());
                pd.setTitle("Please wait");
                pd.setMessage("Loading Course...");
                pd.setCancelable(false);
                pd.show();
                Log.d("Brenna3","loading from dbxxxx");
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("Brenna3","FROM DDD");
            try {
                Log.d("Brenna3","loading from db1 " + course_id);
                Log.d("Brenna3",MyApplication.get_courses_folder(getContext()) + "/" + course_id + ".db");
                // Any exception while opening or reading is only printed; whatever was added
                // before it stays, and onPostExecute still builds the tree from it.
                NewCourseDatabaseHelper ndb = new NewCourseDatabaseHelper(getActivity(), MyApplication.get_courses_folder(getContext()) + "/" + course_id + ".db");
                load_structure(ndb, course_id, null, 0, 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The screen was left while loading: there is nothing left to show the course in.
            if(getActivity() == null) return;
            // pd stays null when no progress dialog was ever shown.
            if(pd != null && pd.isShowing()){
                pd.dismiss();
            }
            Fragment hd = new VideoHeader();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Bundle bk = new Bundle();
            // With 4 unlocked classes out of 10, the header reads 4/10; the text contains HTML
            // bold and underline tags.
            bk.putString("header_text", "Currently, your classes are partially unlocked. You can watch <b>" + total_free + "/" + total_vid + "</b> unlocked classes. <u>Visit here to unlock all classes.</u>");
            hd.setArguments(bk);
            try {
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, and any other failure is ignored.
                fm.beginTransaction().replace(R.id.header_vid, hd).commitAllowingStateLoss();
            } catch (Exception e) {

            }


            // The container is hidden straight after, so the header fragment is added but not
            // shown.
            header_vid.setVisibility(LinearLayout.GONE);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter gets only the chapter nodes, and FileNodeBinder receives this fragment
            // as well as the activity.
            adapter = new TreeViewAdapter(al, Arrays.asList(new FileNodeBinder(getActivity(), PaperContentFragment.this)));
            recyclerView.setAdapter(adapter);
        }
    }
}
