/*
 * Holds a list of comics and a list of ComicGroup entries, like MyComicsData, and adds a toString
 * for logging.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class UserComicData implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<comics> comic_list;
    private List<ComicGroup> group_list;
    
    /**
     * Prints both lists through their own toString, so every nested comics and ComicGroup entry
     * appears in the output.
     */
    @Override
    public String toString() {
        return "UserComicData{" +
                "comic_list=" + comic_list +
                ", group_list=" + group_list +
                '}';
    }
    
    public List<comics> getComic_list() {
        return comic_list;
    }
    
    public void setComic_list(List<comics> comic_list) {
        this.comic_list = comic_list;
    }
    
    public List<ComicGroup> getGroup_list() {
        return group_list;
    }
    
    public void setGroup_list(List<ComicGroup> group_list) {
        this.group_list = group_list;
    }
    
}
