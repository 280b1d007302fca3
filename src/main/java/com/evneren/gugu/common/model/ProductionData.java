package com.evneren.gugu.common.model;

import com.evneren.gugu.common.model.home.UserInfo;
import com.evneren.gugu.data.model.comic.Comics;
import java.io.Serializable;

/**
 * One row of a user's works list: the header (userInfo), a section title (comicId 0, groupId "0"),
 * a serial group (groupId set) or a comic (comicId set), or the empty row (isNull).
 */
public class ProductionData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int comicId;
    private String groupId;
    private String name;
    private String des;
    private String likes;
    private String count;
    private String title_image;
    private Comics comics;

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public Comics getComics() {
        return comics;
    }

    public void setComics(Comics comics) {
        this.comics = comics;
    }

    /**
     * The user shown in the header row.
     */
    public UserInfo userInfo;
    /**
     * Featured state of a group.
     */
    public int superbState;
    /**
     * Match rank of a group.
     */
    public int matchState;
    /**
     * Marks the placeholder row of an empty list.
     */
    public boolean isNull;
}
