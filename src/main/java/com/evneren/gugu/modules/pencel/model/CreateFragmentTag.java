/*
 * Holds one tag of the create page: its title, a new-tag flag and a type, each with a getter and a
 * setter. Gson fills isNewTag from the JSON key is_new_tag and maps the other fields by name.
 * Because it is Serializable, it can be passed in an Intent or a Bundle.
 */
package com.evneren.gugu.modules.pencel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CreateFragmentTag implements Serializable {

    private String title;
    @SerializedName("is_new_tag")
    private int isNewTag;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsNewTag() {
        return isNewTag;
    }

    public void setIsNewTag(int isNewTag) {
        this.isNewTag = isNewTag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
