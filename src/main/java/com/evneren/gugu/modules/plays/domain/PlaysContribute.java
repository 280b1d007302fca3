package com.evneren.gugu.modules.plays.domain;

import java.io.Serializable;
import java.util.List;

public class PlaysContribute implements Serializable {

    private String title_image;
    private String title;
    private List category;
    private String view_num;
    private String last_num;
    private String last_drama_title;

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List getCategory() {
        return category;
    }

    public void setCategory(List category) {
        this.category = category;
    }

    public String getView_num() {
        return view_num;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getLast_num() {
        return last_num;
    }

    public void setLast_num(String last_num) {
        this.last_num = last_num;
    }

    public String getLast_drama_title() {
        return last_drama_title;
    }

    public void setLast_drama_title(String last_drama_title) {
        this.last_drama_title = last_drama_title;
    }
}
