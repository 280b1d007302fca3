package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class characters implements Serializable {
    //@@characters
    private String title_thumb;
    private String json_data;
    private String db_id;
    private String name;
    private int sex;
    private String id;

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    public String getJson_data() {
        return json_data;
    }

    public void setJson_data(String json_data) {
        this.json_data = json_data;
    }

    public String getDb_id() {
        return db_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getId() {
        return id;
    }
    //@@end characters
}
