package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;

public class AssessmentResult {
    @SerializedName("question")
    public Object question;
    @SerializedName("user")
    public Object user;
}
