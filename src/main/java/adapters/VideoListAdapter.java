/*
 * Shows VideoContent items in a RecyclerView with a row layout chosen by the caller, loads each
 * thumbnail with Glide and starts playback on a tap. VideoContentAdapter also uses the static play
 * method. It encrypts the video URL under a fresh random key and sends the result and the key,
 * with is_online set, to VideoPlayerActivity, which decrypts them.
 */
package adapters;

import activities.MyApplication;
import activities.VideoPlayerActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cafinal.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.UUID;

import models.VideoContent;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private List<VideoContent> items;
    /**
     * Every row inflates this layout resource, so it must contain thumb, title, course_name and
     * duration views, since onBindViewHolder uses all four.
     */
    private int itemLayout;
    private Context mcontext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView title, course_name, duration;

        public ViewHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.thumb);
            title = (TextView) v.findViewById(R.id.title);
            course_name = (TextView) v.findViewById(R.id.course_name);
            duration = (TextView) v.findViewById(R.id.duration);
        }
    }

    public VideoListAdapter(List<VideoContent> items, int itemLayout, Context mcontext, String page_type) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.mcontext = mcontext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VideoContent item = items.get(position);
        holder.title.setText(item.getVideo_title());
        holder.course_name.setText(item.getCourse_name());
        holder.duration.setText(item.getVideo_duration());
        // Shows video_default while the image loads. Glide caches both the source image and the
        // resized image on disk, so a row shown again does not fetch the image over the network.
        Glide.with(mcontext).load(item.getThumb_url()).placeholder(R.drawable.video_default).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(mcontext, item);
            }
        });
    }

    /**
     * Streams the video in VideoPlayerActivity, its URL encrypted with a one-time key.
     */
    public static void play(Context mcontext, VideoContent item) {
        try {
            Intent i2 = new Intent(mcontext, VideoPlayerActivity.class);
            // A new random UUID string is made on each call, so every launch carries its own key.
            String secret_key = UUID.randomUUID().toString();
            i2.putExtra("fp", MyApplication.rand_encrypt(item.getVideo_url(), secret_key));
            i2.putExtra("fk", secret_key);
            // Tells the player to treat the decrypted value as a URI rather than a file path.
            i2.putExtra("is_online", true);
            mcontext.startActivity(i2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
