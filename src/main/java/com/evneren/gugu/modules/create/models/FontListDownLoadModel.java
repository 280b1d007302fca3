/*
 * Serializable list item for the font download screen. It joins fields that describe a font (id,
 * title, TTF URL and name, two title thumbnails) with client-side state: download progress,
 * whether a cached copy exists, whether a download is running, a last-used flag and the list
 * position. It has only getters and setters, with no logic linking the state flags, so callers
 * must keep hasCache, isDownLoading and progress consistent themselves.
 */
package com.evneren.gugu.modules.create.models;

import java.io.Serializable;

public class FontListDownLoadModel implements Serializable{

    private String id;
    private String title;
    private String ttf_url;
    private String title_thumb1;
    private String title_thumb2;
    private String ttf_name;
    /**
     * Progress is a plain int that defaults to 0, with no range check in the setter.
     */
    private int progress;
    private boolean hasCache;
    private boolean isDownLoading;
    private boolean isLastUser;
    /**
     * The position is stored exactly as set, with no link to any list index.
     */
    private int position;

    public String getTitle_thumb1() {
        return title_thumb1;
    }

    public void setTitle_thumb1(String title_thumb1) {
        this.title_thumb1 = title_thumb1;
    }

    public String getTitle_thumb2() {
        return title_thumb2;
    }

    public void setTitle_thumb2(String title_thumb2) {
        this.title_thumb2 = title_thumb2;
    }

    public String getTtf_name() {
        return ttf_name;
    }

    public void setTtf_name(String ttf_name) {
        this.ttf_name = ttf_name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }



    public boolean isLastUser() {
        return isLastUser;
    }

    public void setLastUser(boolean lastUser) {
        isLastUser = lastUser;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTtf_url() {
        return ttf_url;
    }

    public void setTtf_url(String ttf_url) {
        this.ttf_url = ttf_url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isHasCache() {
        return hasCache;
    }

    public void setHasCache(boolean hasCache) {
        this.hasCache = hasCache;
    }


    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }

}
