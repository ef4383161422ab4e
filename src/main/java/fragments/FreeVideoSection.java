/*
 * Holds one section of free videos, made up of a title, a type string, its list of videos and the
 * selected index, through plain getters and setters that do no checks.
 */
package fragments;

import java.util.ArrayList;

import models.FreeVideo;

public class FreeVideoSection {
    String section_title;
    String section_type;
    ArrayList<FreeVideo> videos;
    /**
     * Starts at 0; setSelected_index does not check it against videos, which stays null until
     * setVideos is called.
     */
    int selected_index = 0;

    public int getSelected_index() {
        return selected_index;
    }

    public void setSelected_index(int selected_index) {
        this.selected_index = selected_index;
    }

    public String getSection_type() {
        return section_type;
    }

    public void setSection_type(String section_type) {
        this.section_type = section_type;
    }

    public String getSection_title() {
        return section_title;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }

    public ArrayList<FreeVideo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<FreeVideo> videos) {
        this.videos = videos;
    }
}
