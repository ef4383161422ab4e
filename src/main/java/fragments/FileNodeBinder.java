/*
 * Renders each node of a course tree (folders, videos and PDFs) as a card row, and wires the
 * actions for opening, streaming, downloading or unlocking it. bindView reads the VideoContent
 * held by the TreeNode and first styles the row by content type. It then applies the
 * download-progress state and finally the lock state, whose listeners replace the ones set
 * earlier. Opening an item starts VideoPlayerActivity with an encrypted path and a fresh random
 * key, or a PDF viewer intent. Downloading runs a DownloadFile task that streams the URL to
 * external storage, drives the row's circular progress bar, marks the VideoContent as downloaded
 * and asks the host fragment to refresh. The is_downloading flag on the VideoContent is shared by
 * click handlers, the task and later rebinds, so a reused row still shows progress while its
 * download runs.
 */
package fragments;

import activities.MyApplication;
import activities.VideoPlayerActivity;
import activities.WebActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafinal.app.R;

import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.UUID;

import models.VideoContent;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

/**
 * Binder used by the tree list library: it supplies the row layout, builds holders for it, and
 * fills a holder for a given node on every bind, including when a row is reused.
 */
public class FileNodeBinder extends TreeViewBinder<FileNodeBinder.ViewHolder> {
    /**
     * Context used to read resources, start activities, build the unlock dialog and pass to
     * MyApplication logging and email lookups.
     */
    Context mContext;
    /**
     * Host fragment that is refreshed after a download ends; DownloadFile casts it to
     * CourseContentFragment, or else to PaperContentFragment.
     */
    Fragment frag;
    public FileNodeBinder(Context mContext, Fragment frag) {
        this.mContext=mContext;
        this.frag=frag;
    }

    /**
     * Wraps a row inflated from getLayoutId() so that its child views are looked up once, in the
     * ViewHolder constructor, and not on every bind.
     */
    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * The order of the sections matters: type styling comes first, then the downloading state,
     * then the lock state. The lock section overwrites click listeners and tints set by the type
     * branches. Rows are reused, so each branch sets the margins and visibilities it depends on
     * rather than trusting the previous binding.
     */
    @Override
    public void bindView(final ViewHolder holder, int position, TreeNode node) {
        final VideoContent fileNode = (VideoContent) node.getContent();
        // Only the exact string "Folder" takes this path; the type branches further down compare
        // "video" and "pdf" after lowercasing.
        if("Folder".equals(fileNode.getContent_type())) {
            String str = fileNode.getVideo_title();
            // Titles may contain the two-character sequence backslash-n. Turning it into a real
            // newline lets split break the title into display lines, e.g. "Part A\nChapter 1"
            // becomes the lines "Part A" and "Chapter 1".
            str = str.replace("\\n", "\n");
            String[] splitStr = str.split("\n");
            String vis_txt = "";
            // split drops trailing empty strings, so the array is empty only when the title is
            // made of newlines alone; the raw title is then shown instead of an empty label.
            if (splitStr.length == 0) {
                vis_txt = fileNode.getVideo_title();
            }
            // All lines but the last are bold; the last one only when it names a chapter
            for (int i = 0; i < splitStr.length; i++) {
                // Lines before the last are joined with a single <br>. Tracing "Part A\nChapter
                // 1": the first pass gives "<b>Part A</b>", and the last line then adds
                // "<br><br><b>Chapter 1</b>".
                if (i < splitStr.length - 1) {
                    if (vis_txt.equals("")) {
                        vis_txt = vis_txt + "<b>" + splitStr[i] + "</b>";
                    } else {
                        vis_txt = vis_txt + "<br>" + "<b>" + splitStr[i] + "</b>";
                    }
                } else {
                    // An empty vis_txt here means the title has a single line, so no separator is
                    // added. For example "Intro" stays plain text, while "Chapter 2" is bolded
                    // because the match ignores case.
                    if (vis_txt.equals("")) {
                        if (splitStr[i].toLowerCase().contains("chapter")) {
                            vis_txt = vis_txt + "<b>" + splitStr[i] + "</b>";
                        } else {
                            vis_txt = vis_txt + splitStr[i];
                        }
                    } else {
                        if (splitStr[i].toLowerCase().contains("chapter")) {
                            vis_txt = vis_txt + "<br><br><b>" + splitStr[i] + "</b>";
                        } else {
                            vis_txt = vis_txt + "<br><br>" + splitStr[i];
                        }
                    }
                }
            }
            // Html.fromHtml turns the built markup into styled text, so any tags already in the
            // title are interpreted as well.
            holder.tvName.setText(Html.fromHtml(vis_txt));
            holder.caret.setVisibility(View.VISIBLE);
            holder.counter.setVisibility(View.VISIBLE);
            // Appending "" turns the count into text, so setText takes the CharSequence overload
            // and not the int overload, which would look the number up as a string resource.
            holder.locked.setText(fileNode.getLocked()+"");
            holder.unlocked.setText(fileNode.getUnlocked()+"");
            // Counters and icon turn green when at least one child is unlocked and grey otherwise;
            // the lock section further down may retint them with body_text_color.
            if(fileNode.getUnlocked()>0)
            {
                holder.locked.setTextColor(Color.argb(255,26,156,0));
                holder.unlocked.setTextColor(Color.argb(255,26,156,0));
                holder.unlock_icon.setColorFilter(Color.argb(255,26,156,0));
            }
            else
            {
                holder.locked.setTextColor(Color.argb(255,153,153,153));
                holder.unlocked.setTextColor(Color.argb(255,153,153,153));
                holder.unlock_icon.setColorFilter(Color.argb(255,153,153,153));
            }
            // Folders show the caret and counters and hide the duration/views block; the else
            // branch does the reverse for leaf items.
            holder.video_details.setVisibility(View.GONE);
        }
        else
        {
            holder.tvName.setText(fileNode.getVideo_title());
            holder.caret.setVisibility(View.GONE);
            holder.counter.setVisibility(View.GONE);
            holder.video_details.setVisibility(View.VISIBLE);
        }
        // These defaults undo folder styling left on a reused row: the folder branch hides the
        // thumbnail, so a video or PDF bound into the same holder must show it again.
        holder.img.setVisibility(View.VISIBLE);
        holder.card.setCardBackgroundColor(Color.WHITE);
        holder.cont.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        // Folder layout: the thumbnail and download button are hidden, and the title and bottom
        // border are indented by level*15 px (setMargins takes pixels), e.g. a level-2 folder is
        // inset 30 px.
        if("Folder".equals(fileNode.getContent_type())){
            holder.img.setImageResource(R.mipmap.folder_icon);
            holder.img.setVisibility(View.GONE);
            holder.card.setCardBackgroundColor(Color.WHITE);
            holder.download.setVisibility(View.GONE);
            holder.img.setOnClickListener(null);
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) holder.tvName.getLayoutParams();
            layoutParams.setMargins(fileNode.getLevel()*15,0,20,0);
            holder.tvName.setLayoutParams(layoutParams);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            ViewGroup.MarginLayoutParams border_params = (ViewGroup.MarginLayoutParams) holder.border.getLayoutParams();
            border_params.setMargins((fileNode.getLevel()*15),0,0,0);
            holder.border.setLayoutParams(border_params);
            holder.tvName.setTypeface(null,Typeface.NORMAL);
            ViewGroup.MarginLayoutParams img_params = (ViewGroup.MarginLayoutParams) holder.img.getLayoutParams();
            img_params.setMargins(0,0,0,0);
            holder.img.setLayoutParams(img_params);
            // Tapping the caret is routed through the title so that both targets toggle the arrow
            // and expand or collapse in the same way.
            holder.caret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.tvName.performClick();
                }
            });
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caret needs a String tag before the first tap (this method never sets
                    // one at bind time). Each tap flips it between "ex" and "ct" and swaps the
                    // arrow image to match.
                    if(holder.caret.getTag().equals("ex")){
                        holder.caret.setImageResource(R.drawable.caretup);
                        holder.caret.setTag("ct");
                    }
                    else{
                        holder.caret.setImageResource(R.drawable.caretdown);
                        holder.caret.setTag("ex");
                    }
                    // Forwards the tap to the card's own click listener, which this method does
                    // not set, so expanding or collapsing is left to whatever listener the card
                    // carries.
                    holder.card.callOnClick();
                }
            });
            ViewGroup.MarginLayoutParams frame_layout = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
            frame_layout.setMargins(5,10,5,0);
            holder.card.setLayoutParams(frame_layout);
            holder.border.setVisibility(View.GONE);
            holder.unlock.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams cont_params = (ViewGroup.MarginLayoutParams) holder.cont.getLayoutParams();
            // The negative top margin pulls folder content up inside the card; the video branch
            // sets these margins back to zero, because a reused row would otherwise keep the
            // offset.
            cont_params.setMargins(0,-25,0,8);
            holder.cont.setLayoutParams(cont_params);
        }
        else if(fileNode.getContent_type().toLowerCase().equals("video")) {
            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.drawable.ic_youtube_logo);
            holder.card.setCardBackgroundColor(Color.WHITE);
            holder.download.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams img_params = (ViewGroup.MarginLayoutParams) holder.img.getLayoutParams();
            img_params.setMargins(fileNode.getLevel()*15,0,0,0);
            holder.img.setLayoutParams(img_params);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) holder.tvName.getLayoutParams();
            layoutParams.setMargins(0,0,105,0);
            holder.tvName.setTypeface(null,Typeface.NORMAL);
            ViewGroup.MarginLayoutParams border_params = (ViewGroup.MarginLayoutParams) holder.border.getLayoutParams();
            border_params.setMargins((fileNode.getLevel()*15),0,0,0);
            holder.border.setLayoutParams(border_params);
            holder.border.setVisibility(View.VISIBLE);
            holder.tvName.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams cont_params = (ViewGroup.MarginLayoutParams) holder.cont.getLayoutParams();
            cont_params.setMargins(0,0,0,0);
            holder.cont.setLayoutParams(cont_params);

            // The download button's icon reflects the stored downloaded flag, read once at bind
            // time.
            if(fileNode.getIs_downloaded()==1)
            {
                holder.download.setImageResource(R.drawable.ic_download);
            }
            else
            {
                holder.download.setImageResource(R.drawable.ic_cloud_download);
            }
            // Captured as a final local so that the anonymous listeners below can pass the row's
            // progress bar to DownloadFile.
            final CircleProgressBar cb= holder.cb;
            // Download button: a downloaded video plays from its local path; otherwise the tap
            // starts a download into this row.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    MyApplication.log_visit(mContext,"Playing video "+ fileNode.getVideo_title(),new Date());
                    if(fileNode.getIs_downloaded()==1)
                    {
                        try {
                            Intent i1=new Intent(mContext, VideoPlayerActivity.class);
                            // A new random UUID key is made for each launch. The path is encrypted
                            // with it through MyApplication.rand_encrypt, and the key goes along
                            // as "fk", so the player receives both extras together.
                            String secret_key= UUID.randomUUID().toString();
                            i1.putExtra("fp",MyApplication.rand_encrypt(fileNode.getDownloaded_path(),secret_key));
                            i1.putExtra("fk",secret_key);
                            mContext.startActivity(i1);
                        }
                        catch (Exception e)
                        {
                            // A failed launch is only printed to the log; the user gets no
                            // message.
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // The lock icon and the tapped button are hidden, and is_downloading is
                        // set before the task starts. A rebind during the download therefore shows
                        // the progress bar instead of the button (see the downloading check
                        // further down).
                        holder.lock_unlock.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        fileNode.setIs_downloading(true);
                        // The task receives the node's ids and expected size, the row's progress
                        // bar and the VideoContent itself. It later sets the VideoContent's
                        // downloaded state and path directly.
                        DownloadFile downloadFile = new DownloadFile(mContext, fileNode.getVideo_title(), fileNode.getCourse_section_id(), fileNode.getVideo_content_id(), fileNode.getVideo_size(), fileNode.getAl_index(), fileNode.getCourse_id(),cb,node,fileNode);
                        // From Honeycomb on, the thread-pool executor lets several downloads run
                        // at once instead of queueing on AsyncTask's default serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileNode.getVideo_url());
                        else
                            downloadFile.execute(fileNode.getVideo_url());
                    }
                }
            });
            // Thumbnail tap: a downloaded video plays locally; otherwise the remote URL is
            // encrypted the same way and "is_online" tells the player to stream. Any exception is
            // silently ignored.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MyApplication.log_visit(mContext, "Playing video " + fileNode.getVideo_title(), new Date());
                        if (fileNode.getIs_downloaded() == 1) {
                            Intent i1 = new Intent(mContext, VideoPlayerActivity.class);
                            String secret_key = UUID.randomUUID().toString();
                            i1.putExtra("fp", MyApplication.rand_encrypt(fileNode.getDownloaded_path(), secret_key));
                            i1.putExtra("fk", secret_key);
                            mContext.startActivity(i1);
                        } else {
                            Intent i2 = new Intent(mContext, VideoPlayerActivity.class);
                            String secret_key = UUID.randomUUID().toString();
                            i2.putExtra("fp", MyApplication.rand_encrypt(fileNode.getVideo_url(), secret_key));
                            i2.putExtra("fk", secret_key);
                            i2.putExtra("is_online", true);
                            mContext.startActivity(i2);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            // Title tap behaves like the thumbnail tap, except that the visit is logged before the
            // try block.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.log_visit(mContext,"Playing video "+ fileNode.getVideo_title(),new Date());
                    try {
                        if (fileNode.getIs_downloaded() == 1) {
                            Intent i1 = new Intent(mContext, VideoPlayerActivity.class);
                            String secret_key = UUID.randomUUID().toString();
                            i1.putExtra("fp", MyApplication.rand_encrypt(fileNode.getDownloaded_path(), secret_key));
                            i1.putExtra("fk", secret_key);
                            mContext.startActivity(i1);
                        } else {
                            Intent i2 = new Intent(mContext, VideoPlayerActivity.class);
                            String secret_key = UUID.randomUUID().toString();
                            i2.putExtra("fp", MyApplication.rand_encrypt(fileNode.getVideo_url(), secret_key));
                            i2.putExtra("fk", secret_key);
                            i2.putExtra("is_online", true);
                            mContext.startActivity(i2);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            // The card margins are set again because a folder binding on the same holder uses a 10
            // px top margin.
            ViewGroup.MarginLayoutParams frame_layout = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
            frame_layout.setMargins(5,0,5,0);
            holder.card.setLayoutParams(frame_layout);
            holder.duration.setText(fileNode.getVideo_duration());
            holder.duration.setVisibility(View.VISIBLE);
            // The view count is turned into text so that setText takes the CharSequence overload.
            holder.views.setText(fileNode.getViews_count()+"");
            holder.unlock.setVisibility(View.GONE);
        }
        else if(fileNode.getContent_type().toLowerCase().equals("pdf")) {
            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.drawable.ic_baseline_note_24px);
            holder.card.setCardBackgroundColor(Color.WHITE);
            holder.download.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams img_params = (ViewGroup.MarginLayoutParams) holder.img.getLayoutParams();
            img_params.setMargins(fileNode.getLevel()*15,0,0,0);
            ViewGroup.MarginLayoutParams border_params = (ViewGroup.MarginLayoutParams) holder.border.getLayoutParams();
            border_params.setMargins((fileNode.getLevel()*15),0,0,0);
            holder.border.setLayoutParams(border_params);
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) holder.tvName.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            holder.tvName.setLayoutParams(layoutParams);
            holder.tvName.setTypeface(null,Typeface.NORMAL);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

            if(fileNode.getIs_downloaded()==1)
            {
                holder.download.setImageResource(R.drawable.ic_double_tick_indicator);
            }
            else
            {
                holder.download.setImageResource(R.drawable.ic_cloud_download);
            }
            final CircleProgressBar cb= holder.cb;
            // Download button for PDFs: a downloaded file opens in an external viewer; otherwise a
            // download starts, in the same way as for videos.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.log_visit(mContext,"Downloading PDF "+ fileNode.getVideo_title(),new Date());
                    if(fileNode.getIs_downloaded()==1)
                    {
                        try {
                            // The file is passed as a file Uri with the "application/pdf" type,
                            // and FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack
                            // once the user leaves it.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(fileNode.getDownloaded_path())), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            mContext.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        holder.lock_unlock.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        fileNode.setIs_downloading(true);
                        DownloadFile downloadFile = new DownloadFile(mContext, fileNode.getVideo_title(), fileNode.getCourse_section_id(), fileNode.getVideo_content_id(), fileNode.getVideo_size(), fileNode.getAl_index(), fileNode.getCourse_id(),cb,node,fileNode);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileNode.getVideo_url());
                        else
                            downloadFile.execute(fileNode.getVideo_url());
                    }
                }
            });
            // Unlike videos, a PDF is never streamed: tapping the thumbnail of a file that is not
            // downloaded starts the download and hides the download button itself.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MyApplication.log_visit(mContext, "Downloading PDF " + fileNode.getVideo_title(), new Date());
                        if (fileNode.getIs_downloaded() == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(fileNode.getDownloaded_path())), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            mContext.startActivity(intent);
                        } else {
                            holder.lock_unlock.setVisibility(View.GONE);
                            holder.download.setVisibility(View.GONE);
                            fileNode.setIs_downloading(true);
                            DownloadFile downloadFile = new DownloadFile(mContext, fileNode.getVideo_title(), fileNode.getCourse_section_id(), fileNode.getVideo_content_id(), fileNode.getVideo_size(), fileNode.getAl_index(), fileNode.getCourse_id(), cb, node, fileNode);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileNode.getVideo_url());
                            else
                                downloadFile.execute(fileNode.getVideo_url());
                        }
                    }
                    catch(Exception e)
                    {

                    }
                }
            });
            // Title tap mirrors the thumbnail tap; exceptions from either are swallowed without
            // logging.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MyApplication.log_visit(mContext, "Downloading PDF " + fileNode.getVideo_title(), new Date());
                        if (fileNode.getIs_downloaded() == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(fileNode.getDownloaded_path())), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            mContext.startActivity(intent);
                        } else {
                            holder.lock_unlock.setVisibility(View.GONE);
                            holder.download.setVisibility(View.GONE);
                            fileNode.setIs_downloading(true);
                            DownloadFile downloadFile = new DownloadFile(mContext, fileNode.getVideo_title(), fileNode.getCourse_section_id(), fileNode.getVideo_content_id(), fileNode.getVideo_size(), fileNode.getAl_index(), fileNode.getCourse_id(), cb, node, fileNode);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileNode.getVideo_url());
                            else
                                downloadFile.execute(fileNode.getVideo_url());
                        }
                    }
                    catch(Exception e)
                    {

                    }
                }
            });
            holder.unlock.setVisibility(View.GONE);
        }

        // Applies to every content type. While a download runs, the progress bar takes the place
        // of the download and unlock buttons; otherwise the bar is hidden and the lock indicator,
        // hidden when a download began, is shown again.
        if(fileNode.isIs_downloading())
        {
            holder.cb.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.GONE);
            holder.unlock.setVisibility(View.GONE);
        }
        else
        {
            holder.cb.setVisibility(View.GONE);
            holder.lock_unlock.setVisibility(View.VISIBLE);
        }

        // A row is locked when getDum() is 1 and the item is not free. All three click targets
        // then open the purchase dialog, replacing the listeners set above. The caret is not
        // replaced, but it performs a title click, so a locked folder's caret also opens the
        // dialog.
        if(fileNode.getDum()==1 && !fileNode.is_free_video())
        {
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_unlock();
                }
            });
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_unlock();
                }
            });
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_unlock();
                }
            });
            // Locked items hide their duration and are greyed out, with lock icons on both the
            // download button and the indicator.
            holder.duration.setVisibility(View.GONE);
            holder.download.setImageResource(R.drawable.ic_lock);
            holder.img.setColorFilter(Color.argb(255,153,153,153));
            holder.download.setColorFilter(Color.argb(255,153,153,153));
            holder.lock_unlock.setImageResource(R.drawable.ic_lock);
            holder.lock_unlock.setColorFilter(Color.argb(255,153,153,153));
        }
        else
        {
            // Exact, case-sensitive match on "Video" for items not yet downloaded. Other cases,
            // including a "video" spelled in lowercase, fall to the colouring-only else branch.
            if(fileNode.getIs_downloaded()!=1 && fileNode.getContent_type().equals("Video")) {
                holder.unlock.setVisibility(View.GONE);
                holder.counter.setVisibility(View.GONE);
                // getDum() of 1 reaches this point only for free videos, because the non-free ones
                // went to the locked branch above. These rows get a red download-icon button that
                // plays or streams the video.
                if(fileNode.getDum()==1)
                {
                    holder.unlock.setVisibility(View.VISIBLE);
                    holder.unlock.setImageResource(R.drawable.ic_download);
                    holder.unlock.setColorFilter(Color.argb(255, 230, 0, 0));
                    holder.unlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                MyApplication.log_visit(mContext,"Playing video "+ fileNode.getVideo_title(),new Date());
                                if (fileNode.getIs_downloaded() == 1) {
                                    Intent i1 = new Intent(mContext, VideoPlayerActivity.class);
                                    String secret_key = UUID.randomUUID().toString();
                                    i1.putExtra("fp", MyApplication.rand_encrypt(fileNode.getDownloaded_path(), secret_key));
                                    i1.putExtra("fk", secret_key);
                                    mContext.startActivity(i1);
                                } else {

                                    Intent i2 = new Intent(mContext, VideoPlayerActivity.class);
                                    String secret_key = UUID.randomUUID().toString();
                                    i2.putExtra("fp", MyApplication.rand_encrypt(fileNode.getVideo_url(), secret_key));
                                    i2.putExtra("fk", secret_key);
                                    i2.putExtra("is_online", true);
                                    mContext.startActivity(i2);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    if(fileNode.getIs_downloaded()==1) {
                        holder.download.setVisibility(View.GONE);
                    }
                    // Replaces the video branch's download listener. A tap on an item that is not
                    // downloaded hides this button and the unlock button, marks the item as
                    // downloading, and starts the task with the row's progress bar.
                    holder.download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(fileNode.getIs_downloaded()==1)
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(fileNode.getDownloaded_path())), "application/pdf");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                mContext.startActivity(intent);
                            }
                            else {

                                view.setVisibility(View.GONE);
                                holder.unlock.setVisibility(View.GONE);
                                fileNode.setIs_downloading(true);
                                final CircleProgressBar cb = holder.cb;
                                DownloadFile downloadFile = new DownloadFile(mContext, fileNode.getVideo_title(), fileNode.getCourse_section_id(), fileNode.getVideo_content_id(), fileNode.getVideo_size(), fileNode.getAl_index(), fileNode.getCourse_id(), cb,node,fileNode);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileNode.getVideo_url());
                                else
                                    downloadFile.execute(fileNode.getVideo_url());

                            }
                        }
                    });
                    // A free video is shown as available: a green cloud icon, a red thumbnail and
                    // a green unlocked padlock.
                    holder.download.setImageResource(R.drawable.ic_cloud_download);
                    holder.download.setColorFilter(Color.argb(255, 26,156,0));
                    holder.img.setColorFilter(Color.argb(255,230,0,0));
                    // The title and thumbnail delegate to the unlock button, so all three targets
                    // play or stream the video the same way.
                    holder.tvName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.unlock.performClick();
                        }
                    });
                    holder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.unlock.performClick();
                        }
                    });
                    holder.lock_unlock.setImageResource(R.drawable.ic_unlock_padlock);
                    holder.lock_unlock.setColorFilter(Color.argb(255,26,156,0));
                }
                else
                {
                    // An undownloaded video that is not under the getDum() flag gets a grey unlock
                    // button that plays or streams it. The title and thumbnail keep the listeners
                    // from the video branch.
                    holder.lock_unlock.setImageResource(R.drawable.ic_unlock_padlock);
                    holder.lock_unlock.setColorFilter(Color.argb(255,153,153,153));
                    holder.unlock.setVisibility(View.VISIBLE);
                    holder.unlock.setImageResource(R.drawable.ic_download);
                    holder.unlock.setColorFilter(Color.argb(255, 153,153,153));
                    holder.unlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                            MyApplication.log_visit(mContext,"Playing video "+ fileNode.getVideo_title(),new Date());
                            if (fileNode.getIs_downloaded() == 1) {
                                Intent i1 = new Intent(mContext, VideoPlayerActivity.class);
                                String secret_key = UUID.randomUUID().toString();
                                i1.putExtra("fp", MyApplication.rand_encrypt(fileNode.getDownloaded_path(), secret_key));
                                i1.putExtra("fk", secret_key);
                                mContext.startActivity(i1);
                            } else {

                                Intent i2 = new Intent(mContext, VideoPlayerActivity.class);
                                String secret_key = UUID.randomUUID().toString();
                                i2.putExtra("fp", MyApplication.rand_encrypt(fileNode.getVideo_url(), secret_key));
                                i2.putExtra("fk", secret_key);
                                i2.putExtra("is_online", true);
                                mContext.startActivity(i2);
                            }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
            else
            {
                // Downloaded items, PDFs, folders and any type not spelled exactly "Video" are
                // only recoloured here: a downloaded item gets a red thumbnail and green icons,
                // while one not downloaded gets grey icons and a green-tinted lock.
                if(fileNode.getIs_downloaded()==1) {
                    holder.img.setColorFilter(Color.argb(255, 230,0,0));
                    holder.download.setColorFilter(Color.argb(255, 26,156,0));
                    holder.lock_unlock.setImageResource(R.drawable.ic_unlock_padlock);
                    holder.lock_unlock.setColorFilter(Color.argb(255,26,156,0));
                }
                else
                {
                    holder.img.setColorFilter(Color.argb(255,153,153,153));
                    holder.download.setColorFilter(Color.argb(255,153,153,153));
                    holder.lock_unlock.setImageResource(R.drawable.ic_lock);
                    holder.lock_unlock.setColorFilter(Color.argb(255,26,156,0));
                }
            }

            // Folders are checked again after the colouring above. A folder with unlocked children
            // and getDum() not equal to 1 has its counters and icons retinted with
            // body_text_color, overriding the green from the folder branch; otherwise the card and
            // its container are set to white.
            if(fileNode.getContent_type().toLowerCase().equals("folder"))
            {
                if(fileNode.getUnlocked()>0 && fileNode.getDum()!=1)
                {
                    holder.lock_unlock.setColorFilter(mContext.getResources().getColor(R.color.body_text_color));
                    holder.locked.setTextColor(mContext.getResources().getColor(R.color.body_text_color));
                    holder.unlocked.setTextColor(mContext.getResources().getColor(R.color.body_text_color));
                    holder.unlock_icon.setColorFilter(mContext.getResources().getColor(R.color.body_text_color));
                }
                else
                {
                    holder.card.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.cont.setBackgroundColor(mContext.getResources().getColor(R.color.white));

                }
            }
        }

    }


    /**
     * Builds and shows the purchase dialog from the buy_alert layout. It has three actions: call
     * opens the dialer with a fixed number, close dismisses the dialog, and buy dismisses it and
     * opens WebActivity on a store URL built from the current course, the user's email and the
     * current language held by MyApplication.
     */
    public void show_unlock()
    {
        final Dialog dialog = new Dialog(mContext,R.style.MyAlertDialogTheme);
        // requestWindowFeature must be called before setContentView, otherwise Android throws when
        // the title feature is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.buy_alert);
        Button buy=(Button)dialog.findViewById(R.id.buy_btn);
        ImageButton close=(ImageButton)dialog.findViewById(R.id.ib_close);
        TextView call=(TextView)dialog.findViewById(R.id.call_text);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.log_visit(mContext,"Call Clicked",new Date());
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100100"));
                // FLAG_ACTIVITY_NEW_TASK lets the dialer start even when mContext is not an
                // Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before WebActivity starts, so it is gone when the user
                // comes back.
                dialog.dismiss();
                Intent intent=new Intent(mContext, WebActivity.class);
                String email=MyApplication.getEmail(mContext);
                intent.putExtra("url","https://shop.example/best_courses/13/buy_from_app?product_id="+MyApplication.CURRENT_COURSE+"&em="+email+ "&lang="+MyApplication.CURRENT_LANG);
                mContext.startActivity(intent);
            }
        });
        dialog.show();
    }
    /**
     * Holds the row's child views, looked up once by id from the item_expandable_header layout.
     * Every id must exist in that layout, because bindView uses each field without a null check.
     */
    public class ViewHolder extends TreeViewBinder.ViewHolder {
        public TextView tvName;
        public ImageView img;
        public CardView card;
        public ImageButton download;
        public CircleProgressBar cb;
        public RelativeLayout cont;
        public View border;
        public ImageButton unlock;
        public ImageButton caret;
        public LinearLayout counter;
        public TextView locked;
        public TextView unlocked;
        public LinearLayout video_details;
        public TextView duration;
        public TextView views;
        public ImageView unlock_icon;
        public ImageView lock_unlock;

        public ViewHolder(View rootView) {
            super(rootView);
            this.tvName = rootView.findViewById(R.id.tv_header);
            this.img=rootView.findViewById(R.id.thumb);
            this.card=rootView.findViewById(R.id.card);
            this.download=rootView.findViewById(R.id.download_icon);
            this.cb=rootView.findViewById(R.id.line_progress);
            this.cont=rootView.findViewById(R.id.cont);
            this.border=rootView.findViewById(R.id.border_bottom);
            this.unlock=rootView.findViewById(R.id.unlock_paddl);
            this.caret=rootView.findViewById(R.id.caret);
            this.counter=rootView.findViewById(R.id.counter);
            this.locked=rootView.findViewById(R.id.locked);
            this.unlocked=rootView.findViewById(R.id.unlocked);
            this.video_details=rootView.findViewById(R.id.video_details);
            this.duration=rootView.findViewById(R.id.duration);
            this.views=rootView.findViewById(R.id.views);
            this.unlock_icon=rootView.findViewById(R.id.unlock_icon);
            this.lock_unlock=rootView.findViewById(R.id.lock_unlock);
        }
    }

    /**
     * Downloads a single URL to a file on external storage. onPreExecute and onProgressUpdate
     * update the row's progress bar on the UI thread, doInBackground copies the bytes on a worker
     * thread and returns the file path, and onPostExecute either removes a partial file or marks
     * the VideoContent as downloaded.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        Context mContext;
        String title;
        int course_section_id;
        int video_content_id;
        /**
         * Expected size in bytes; onPostExecute counts the download as complete only when the file
         * length equals this exactly.
         */
        int total_size;
        int item_pos;
        int course_id;
        /**
         * Set to 1 when the background copy throws. The copy loop also stops when it reads 1, and
         * onPostExecute then treats the run as cancelled.
         */
        int cancelled=0;
        /**
         * Target path, set only after the output file has opened, so after an earlier failure it
         * stays null and no deletion is attempted.
         */
        String fpath;
        CircleProgressBar pb;
        VideoContent vc;
        TreeNode tnode;

        public DownloadFile(Context context, String title, int course_section_id, int video_content_id, int total_size, int item_pos, int course_id, CircleProgressBar pb, TreeNode node,VideoContent content) {
            this.mContext = context;
            this.title = title;
            this.course_section_id = course_section_id;
            this.video_content_id = video_content_id;
            this.total_size = total_size;
            this.item_pos = item_pos;
            this.course_id = course_id;
            this.pb = pb;
            this.tnode=node;
            this.vc=content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the bar is visible and at 0 %
            // before the first byte arrives.
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(0);
        }

        @Override
        protected String doInBackground(String... strings) {
            int count;
            try {
                // strings[0] is the URL passed to execute or executeOnExecutor; only the first
                // argument is used.
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                String email = MyApplication.getEmail(mContext);
                // The email is Base64-encoded, with "/" as "_", so it can sit inside the file name.
                // The name becomes course_id, section id and content id joined by underscores, then
                // the encoded email, then ".enc", e.g. "3_12_45_<encoded>.enc".
                byte[] encoded = Base64.encode(email.getBytes(), Base64.NO_PADDING);
                String email_enc = new String(encoded).replace("/", "_");
                String file_name = course_id + "_" + course_section_id + "_" + video_content_id + "_" + email_enc + ".enc";
                // The file goes into a fixed folder tree under the external storage root; mkdirs
                // creates any missing folders and does nothing if they already exist.
                String root = Environment.getExternalStorageDirectory().getPath();
                File dir = new File(root + "/" + "CA Final Downloads" + "/" + "courses");
                dir.mkdirs();
                // getting file length
                int lengthOfFile = conn.getContentLength();
                // input stream to read file
                InputStream input = new BufferedInputStream(url.openStream());
                // Output stream to write file
                OutputStream output = new FileOutputStream(root + "/" + "CA Final Downloads" + "/" + "courses" + "/" + file_name);
                // Recorded only after FileOutputStream has opened the file, so the catch block
                // returns a path only when a file may have been created.
                fpath = root + "/" + "CA Final Downloads" + "/" + "courses" + "/" + file_name;
                byte data[] = new byte[1024];
                long total = 0;

                // Copies in 1 KB chunks and reports progress as total*100/length, with the
                // multiplication done in long to avoid int overflow: 512000 of 1024000 bytes gives
                // 50. A reported length of 0 makes the division throw, which ends in the catch; an
                // unknown length (-1) yields negative percentages.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                    if(cancelled==1)
                    {
                        break;
                    }
                }

                // One final report after the loop, so the bar reaches 100 % when the byte count
                // matches the reported length.
                publishProgress((int) ((total * 100) / lengthOfFile));

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return root + "/" + "CA Final Downloads" + "/" + "courses" + "/" + file_name;
            } catch (Exception e) {
                // Any failure, from the connection to the final close, is recorded as a
                // cancellation, and the partial path is returned so that onPostExecute can delete
                // it.
                cancelled = 1;
                return fpath;
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread for each publishProgress call and moves the bar to the latest
            // percentage.
            pb.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // In both outcomes the bar is hidden and the item is no longer marked as downloading,
            // so the next bind shows normal controls.
            pb.setVisibility(View.GONE);
            vc.setIs_downloading(false);
            if(cancelled==1)
            {
                // On cancellation a partial file, if one exists, is deleted, and the list is
                // refreshed so the row is bound again with its download button.
                if(s!=null && new File(s).exists()) {
                    new File(s).delete();
                }
                // Any host other than CourseContentFragment is cast to PaperContentFragment, so
                // the binder must be built with one of those two fragments, or the cast throws.
                if(frag instanceof CourseContentFragment)
                {
                    ((CourseContentFragment)frag).refresh_list();
                }
                else
                {
                    ((PaperContentFragment)frag).refresh_list();
                }
                Toast.makeText(mContext, "Download Cancelled!", Toast.LENGTH_LONG).show();
            }
            else {
                // Success requires the file length to equal the expected size exactly; e.g.
                // 1048576 bytes on disk against a size of 1048576 passes. The length is parsed as
                // an int, so a file larger than Integer.MAX_VALUE bytes would throw
                // NumberFormatException here.
                if (s!= null && Integer.parseInt(String.valueOf(new File(s).length())) == total_size) {
                    vc.setIs_downloaded(1);
                    vc.setIs_downloading(false);
                    vc.setDownloaded_path(s);
                    tnode=new TreeNode(vc);
                    Toast.makeText(mContext, "Downloaded..", Toast.LENGTH_SHORT).show();
                    // Marks the item as downloaded with its local path, sets MyApplication's
                    // downloaded flag and refreshes the host list so the row shows the local-play
                    // controls.
                    MyApplication.is_downloaded = true;
                    if(frag instanceof CourseContentFragment)
                    {
                        ((CourseContentFragment)frag).refresh_list();
                    }
                    else
                    {
                        ((PaperContentFragment)frag).refresh_list();
                    }
                }
                else {
                    // On a size mismatch the file stays on disk, the item is not marked as
                    // downloaded and the list is not refreshed; only a toast reports the failure.
                    Toast.makeText(mContext, "Download Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Layout inflated for every row; the ViewHolder constructor looks up its child ids in it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_expandable_header;
    }
}
