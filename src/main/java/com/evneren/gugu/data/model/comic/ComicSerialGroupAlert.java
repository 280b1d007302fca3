/*
 * Gson reads an alert's title and content Strings, and both stay null when the JSON lacks them.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;

public class ComicSerialGroupAlert {
    @SerializedName("content")
    public String content;
    @SerializedName("title")
    public String title;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
