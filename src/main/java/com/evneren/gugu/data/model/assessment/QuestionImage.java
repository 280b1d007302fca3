package com.evneren.gugu.data.model.assessment;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class QuestionImage {
    @SerializedName("height")
    public float height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public float width;

    /**
     * An image can be shown when it has a url and a size.
     */
    public boolean valid() {
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }
}
