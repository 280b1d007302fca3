/*
 * Carries one comic order entry: a title, a comic id, an int group index and two JSON text
 * payloads, for data and for motion. It is Serializable, so it can be passed whole between
 * components. Its only logic is a debug toString.
 */
package com.evneren.gugu.data.model.comic;

import java.io.Serializable;

@SuppressWarnings("SpellCheckingInspection")
public class ComicOrderInfo implements Serializable{

    /**
     * A fixed UID of 1 keeps earlier serialized streams readable while field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;

    private String data_json;

    private String comic_id;

    /**
     * An int here, while Comics keeps its group_index as a String.
     */
    private int group_index;

    private String motion_json;

    public String getMotion_json() {
        return motion_json;
    }

    public void setMotion_json(String motion_json) {
        this.motion_json = motion_json;
    }

    public String getComic_id() {
        return comic_id;
    }

    public void setComic_id(String comic_id) {
        this.comic_id = comic_id;
    }

    public int getGroup_index() {
        return group_index;
    }

    public void setGroup_index(int group_index) {
        this.group_index = group_index;
    }

    public String getData_json() {
        return data_json;
    }

    public void setData_json(String data_json) {
        this.data_json = data_json;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only comic_id, group_index and data_json appear in the text; title and motion_json are left
     * out.
     */
    @Override
    public String toString() {
        return "ComicOrderInfo{" +
                ", comic_id='" + comic_id + '\'' +
                ", group_index='" + group_index + '\'' +
                ", data_json='" + data_json + '\'' +
                '}';
    }
}
