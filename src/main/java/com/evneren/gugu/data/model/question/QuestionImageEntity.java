/*
 * An image attached to a question: its URL plus its max width and height as ints, which stay 0
 * when the reply omits them.
 */
package com.evneren.gugu.data.model.question;

import com.google.gson.annotations.SerializedName;

public class QuestionImageEntity {
    @SerializedName("max_height")
    public int maxHeight;
    @SerializedName("max_width")
    public int maxWidth;
    @SerializedName("url")
    public String url;

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public String getUrl() {
        return url;
    }
}
