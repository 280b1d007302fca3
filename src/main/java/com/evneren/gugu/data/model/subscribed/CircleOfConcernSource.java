/*
 * Gson-bound model of one followed source. Each public field is filled from the JSON key named in
 * its @SerializedName, and each getter only returns its field, so callers can read either way.
 */
package com.evneren.gugu.data.model.subscribed;

import com.google.gson.annotations.SerializedName;

public class CircleOfConcernSource {
    @SerializedName("icon")
    public String icon;
    @SerializedName("jump_url")
    public String jump_url;
    @SerializedName("sp_type")
    public int sp_type;
    @SerializedName("target_id")
    public String target_id;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    /**
     * Read from the JSON key "empty". isEmpty() returns this parsed flag, not whether the other
     * fields are blank.
     */
    @SerializedName("empty")
    public boolean empty;

    public String getIcon() {
        return icon;
    }

    public String getJump_url() {
        return jump_url;
    }

    public int getSp_type() {
        return sp_type;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isEmpty() {
        return empty;
    }
}
