package com.evneren.gugu.data.model.tag;

import com.google.gson.annotations.SerializedName;

public class Tag {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public CharSequence name;

    public Tag() {
    }
    public Tag(String text, String text1, String text2) {
        // MANUAL
    }

    public boolean equals(Tag tag) {
        // MANUAL
    }
}
