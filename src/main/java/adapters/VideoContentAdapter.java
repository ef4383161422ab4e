/*
 * Binds a list of VideoContent rows into a RecyclerView, and each row takes one of two forms. A
 * row whose content type is exactly Folder shows a folder icon with no duration, and a tap opens
 * another VideoContentActivity for that section. Any other row shows the video icon and its
 * duration. A tap on it opens a PDF in an outside viewer or plays the item through
 * VideoListAdapter.play.
 */
package adapters;

import activities.VideoContentActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cafinal.app.R;

import java.util.ArrayList;

import models.VideoContent;

public class VideoContentAdapter extends RecyclerView.Adapter<VideoContentAdapter.ViewHolder> {
    private ArrayList<VideoContent> items;
    /**
     * The click handlers start activities from this context.
     */
    private Context mcontext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title, duration;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.title);
            duration = (TextView) v.findViewById(R.id.duration);
        }
    }

    public VideoContentAdapter(ArrayList<VideoContent> items, Context mcontext) {
        this.items = items;
        this.mcontext = mcontext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_content_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VideoContent item = items.get(position);
        holder.title.setText(item.getVideo_title());
        // The match is case-sensitive, so a type such as folder goes to the media branch. Each
        // branch sets the icon, the duration visibility and the listener, because a recycled
        // holder keeps whatever the previous row left in it.
        if ("Folder".equals(item.getContent_type())) {
            holder.icon.setImageResource(R.mipmap.folder_icon);
            holder.duration.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, VideoContentActivity.class);
                    intent.putExtra("course_id", item.getCourse_id());
                    // The row's section id is sent as both parent_id and course_section_id.
                    intent.putExtra("parent_id", item.getCourse_section_id());
                    intent.putExtra("course_section_id", item.getCourse_section_id());
                    mcontext.startActivity(intent);
                }
            });
        } else {
            holder.icon.setImageResource(R.drawable.ic_youtube_logo);
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(item.getVideo_duration());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is lowercased before the check, so PDF and pdf both open as
                    // documents; every other type goes to the video player.
                    if (item.getContent_type().toLowerCase().equals("pdf")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The URL goes to whichever installed app handles the application/pdf
                        // type.
                        intent.setDataAndType(Uri.parse(item.getVideo_url()), "application/pdf");
                        mcontext.startActivity(intent);
                    } else
                        VideoListAdapter.play(mcontext, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
