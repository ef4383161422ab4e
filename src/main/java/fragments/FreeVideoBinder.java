/*
 * Binds FreeVideo items in a recycler tree view. The tree adapter creates rows from
 * free_video_list through provideViewHolder and calls bindView for each node. A video with a link
 * shows only its thumbnail, loaded by Glide with the context given at construction. A video
 * without a link shows only its title.
 */
package fragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cafinal.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import models.FreeVideo;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class FreeVideoBinder extends TreeViewBinder<FreeVideoBinder.ViewHolder> {
    Context mContext;
    public FreeVideoBinder(Context c)
    {
        mContext = c;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder {
        public TextView tvName;
        public ImageView img;
        public ViewHolder(View rootView) {
            super(rootView);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_header);
            this.img = (ImageView)rootView.findViewById(R.id.thumb);
        }
    }


    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode treeNode) {
        // The node content must be a FreeVideo, or the cast throws.
        FreeVideo t = (FreeVideo)treeNode.getContent();
        // Rows are reused, so each branch sets the visibility of both views.
        if(t.getVideo_link() == null)
        {
            holder.img.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.VISIBLE);
        }
        else {
            holder.img.setVisibility(View.VISIBLE);
            // The thumbnail URL appends the link to a fixed image path; the placeholder shows
            // until the image loads, and DiskCacheStrategy.ALL caches both the source and the
            // resized image.
            Glide.with(mContext)
                    .load("http://img.youtube.com/vi" + t.getVideo_link() + "/0.jpg")
                    .placeholder(R.drawable.video_default)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img);
            holder.tvName.setVisibility(View.GONE);
        }
        // The title is set in both branches, though it is only visible for rows without a link.
        holder.tvName.setText(t.getTitle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.free_video_list;
    }
}
