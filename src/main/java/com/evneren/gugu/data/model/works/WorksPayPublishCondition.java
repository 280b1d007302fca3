/*
 * Gson model of a content text and an int status code, which stays 0 when the key is absent.
 */
package com.evneren.gugu.data.model.works;

import com.google.gson.annotations.SerializedName;

public class WorksPayPublishCondition {
    @SerializedName("content")
    public String content;
    @SerializedName("status")
    public int status;

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }
}
