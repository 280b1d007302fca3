package com.evneren.gugu.data.model.works;

import com.google.gson.annotations.SerializedName;

public class WorksPayPublishCondition {
    @SerializedName("content")
    public CharSequence content;
    @SerializedName("status")
    public int status;

    public CharSequence getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }
}
