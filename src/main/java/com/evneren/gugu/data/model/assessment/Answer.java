package com.evneren.gugu.data.model.assessment;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Answer {
    @SerializedName("content")
    public String content;
    @SerializedName("no")
    public String no;
    @SerializedName("correct")
    public boolean correct;

    public boolean isCorrect() {
        return correct;
    }

    /**
     * Two answers are the same when they have the same number.
     */
    public boolean equals(Answer answer) {
        return answer != null && TextUtils.equals(no, answer.no);
    }
}
