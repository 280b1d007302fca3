package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;

public class QuestionImage {
    @SerializedName("height")
    public float height;
    @SerializedName("url")
    public CharSequence url;
    @SerializedName("width")
    public float width;

    public boolean valid() {
        // MANUAL
    }
}
