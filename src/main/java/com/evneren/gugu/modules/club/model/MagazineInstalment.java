/*
 * Serializable data for one instalment of a magazine: cover, title, number, like and view counts
 * held as strings, an instalment id, a displayData string and an is_update int. num,
 * instalments_id and displayData can be set by callers; the rest are read-only.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class MagazineInstalment implements Serializable {
    private String title_image;
    private String title;
    private int num;
    private String like;
    private String views;
    private int instalments_id;
    /**
     * A free string set by callers; nothing in this class reads or parses it.
     */
    private String displayData;
    private int is_update;

    public String getTitle_image() {
        return title_image;
    }

    public String getTitle() {
        return title;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLike() {
        return like;
    }

    public String getViews() {
        return views;
    }

    public int getInstalments_id() {
        return instalments_id;
    }

    public void setInstalments_id(int instalments_id) {
        this.instalments_id = instalments_id;
    }

    public String getDisplayData() {
        return displayData;
    }

    public void setDisplayData(String displayData) {
        this.displayData = displayData;
    }

    public int getIs_update() {
        return is_update;
    }
}
