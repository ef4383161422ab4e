package models;

import cafinal.app.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

/**
 * Tree-view row model for a free video: its title and video link.
 */
public class FreeVideo implements LayoutItemType {
    private String title;
    private String video_link;

    public String getTitle() {
        return title;
    }

    public String getVideo_link() {
        return video_link;
    }

    @Override
    public int getLayoutId() {
        return R.layout.free_video_list;
    }
}
