/*
 * Holds a tag id and name from JSON plus a select boolean. select also maps to a JSON key, starts
 * false when that key is missing, and can be toggled locally through setSelect.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelTag {
    @SerializedName("tag_id")
    public String tag_id;
    @SerializedName("tag_name")
    public String tag_name;
    @SerializedName("select")
    public boolean select;

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
