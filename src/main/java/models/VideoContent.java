/*
 * Represents one row of course content for a tree-style recycler list; it implements
 * LayoutItemType and always reports the expandable header layout. Alongside titles, ids, section
 * and parent ids, ordering, sizes, watch progress and download state, it keeps the video URL only
 * in encrypted form. setVideo_url encrypts through MyApplication and getVideo_url decrypts through
 * it. is_free_video reads content_type, video_signature and video_content_id, so all three must be
 * set before it is called. getChildComments supplies an empty list, so an item has no children of
 * its own.
 */
package models;

import activities.MyApplication;

import cafinal.app.R;

import java.util.ArrayList;
import java.util.List;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class VideoContent implements LayoutItemType {

    /**
     * Depth in the tree, stored as given; the class does not work it out.
     */
    private int level;
    private int al_index;
    private int dum;
    private int video_size;
    /**
     * The size text is kept apart from the integer video_size, and setting one does not update the
     * other.
     */
    private String readable_size;

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    private String course_name;

    private String lang;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getViews_count() {
        return views_count;
    }

    public boolean isIs_downloading() {
        return is_downloading;
    }

    public void setIs_downloading(boolean is_downloading) {
        this.is_downloading = is_downloading;
    }

    /**
     * is_downloading is a boolean starting false, while is_downloaded below is an int; the two are
     * set independently.
     */
    private boolean is_downloading = false;

    public int getIs_pro_video() {
        return is_pro_video;
    }

    public void setIs_pro_video(int is_pro_video) {
        this.is_pro_video = is_pro_video;
    }

    private int is_pro_video = 0;

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }

    private int views_count = 0;

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    /**
     * locked and unlocked are separate ints, both starting at 0, and no method here ties one to
     * the other.
     */
    private int locked = 0;

    public int getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    private int unlocked = 0;

    public String getVideo_signature() {
        return video_signature;
    }

    public void setVideo_signature(String video_signature) {
        this.video_signature = video_signature;
    }

    public int getAl_index() {
        return al_index;
    }

    public void setAl_index(int al_index) {
        this.al_index = al_index;
    }

    public int getDum() {
        return dum;
    }

    public boolean is_free_video() {
        // The comparison is exact and case-sensitive, so "video" or "VIDEO" counts as not free. A
        // null content_type throws NullPointerException.
        if (!getContent_type().equals("Video"))
            return false;
        // Free means the signature is the content id followed by "_1". With video_content_id 42,
        // the signature "42_1" is free and "42_2" is not. A null video_signature throws
        // NullPointerException here.
        if (video_signature.equals(video_content_id + "_1"))
            return true;
        else
            return false;
    }

    public void setDum(int dum) {
        this.dum = dum;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns a new empty list on every call, so anything added to it is discarded and the item
     * always appears childless.
     */
    public List getChildComments() {
        return new ArrayList();
    }

    private int watched;
    /**
     * Watch progress and total length are stored as plain ints, with no relation enforced between
     * them.
     */
    private int watched_duration;
    private int total_duration;
    private int id;
    private int course_id;
    private int is_pro;
    private int course_section_id;
    private int parent_id;
    private int order_no;
    private int item_position;
    private String content_type;

    public int getCourse_section_id() {
        return course_section_id;
    }

    public void setCourse_section_id(int course_section_id) {
        this.course_section_id = course_section_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public int getOrder_no() {
        return order_no;
    }

    public void setOrder_no(int order_no) {
        this.order_no = order_no;
    }

    public int getItem_position() {
        return item_position;
    }

    public void setItem_position(int item_position) {
        this.item_position = item_position;
    }

    public int getVideo_size() {
        return video_size;
    }

    public void setVideo_size(int video_size) {
        this.video_size = video_size;
    }

    public String getReadable_size() {
        return readable_size;
    }

    public void setReadable_size(String readable_size) {
        this.readable_size = readable_size;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVideo_content_id() {
        return video_content_id;
    }

    public void setVideo_content_id(int video_content_id) {
        this.video_content_id = video_content_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getVideo_description() {
        return video_description;
    }

    public void setVideo_description(String video_description) {
        this.video_description = video_description;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getVideo_url() {
        try {
            // The field holds the encrypted form. Any exception from decryption is swallowed and
            // null is returned, so callers must handle null.
            return MyApplication.decrypt(video_url);
        } catch (Exception e) {
            return null;
        }
    }

    public void setVideo_url(String video_url) {
        try {
            // The URL is encrypted before it is stored, so the field never holds the plain text.
            // If encryption throws, the field becomes null and later gets also return null.
            this.video_url = MyApplication.encrypt(video_url);
        } catch (Exception e) {
            this.video_url = null;
        }
    }

    public int getIs_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(int is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public String getDownloaded_path() {
        return downloaded_path;
    }

    public void setDownloaded_path(String downloaded_path) {
        this.downloaded_path = downloaded_path;
    }

    /**
     * video_content_id is separate from id; is_free_video compares the signature against
     * video_content_id, not id.
     */
    private int video_content_id;
    private String video_title;
    private String video_description;
    /**
     * The duration is a string, separate from the integer total_duration above.
     */
    private String video_duration;
    private String video_signature;
    private String thumb_url;
    private String video_url;
    private int is_downloaded;
    private String downloaded_path;

    public int getWatched() {
        return watched;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public int getWatched_duration() {
        return watched_duration;
    }

    public void setWatched_duration(int watched_duration) {
        this.watched_duration = watched_duration;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    @Override
    public int getLayoutId() {
        // The same layout is returned for every item, whatever its content_type or level.
        return R.layout.item_expandable_header;
    }
}
