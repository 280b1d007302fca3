/*
 * Holds a list of comics values and a list of ComicGroup entries, with a toString that prints both
 * lists.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;
import java.util.List;

public class UserComicData implements Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * The field names match the underscored accessor names, so mapping by field name and by
     * property name agree.
     */
    private List<comics> comic_list;
    private List<ComicGroup> group_list;

    @Override
    public String toString() {
        // Each list prints through the toString of its elements, and an unset list prints as null.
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
