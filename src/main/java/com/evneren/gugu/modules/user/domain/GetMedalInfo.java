/*
 * Groups name, type, cur_index, user_exp, an image and num_new with a list of Medal objects,
 * forming one entry of GetMedalList. Accessors pass values straight through, so getMedal_list
 * returns the stored reference and edits to that list change this object.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

public class GetMedalInfo implements Serializable {

    private String name;
    private int type;
    private int cur_index;
    private int user_exp;
    //当前勋章
    private String image;
    /**
     * Stays null until setMedal_list is called or a mapper fills it, so code iterating it should
     * check for null first.
     */
    private List<Medal> medal_list;
    private int num_new;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Medal> getMedal_list() {
        return medal_list;
    }

    public void setMedal_list(List<Medal> medal_list) {
        this.medal_list = medal_list;
    }

    public int getUser_exp() {
        return user_exp;
    }

    public void setUser_exp(int user_exp) {
        this.user_exp = user_exp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCur_index() {
        return cur_index;
    }

    public void setCur_index(int cur_index) {
        this.cur_index = cur_index;
    }

    public int getNum_new() {
        return num_new;
    }

    public void setNum_new(int num_new) {
        this.num_new = num_new;
    }
}
