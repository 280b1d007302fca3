package com.evneren.gugu.data.model.tag;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tag implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;

    public Tag() {
    }

    public Tag(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Two tags are the same when their ids match.
     */
    public boolean equals(Tag tag) {
        return tag != null && TextUtils.equals(id, tag.id);
    }
}
