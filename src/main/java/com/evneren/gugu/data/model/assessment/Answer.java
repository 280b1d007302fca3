package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;

public class Answer {
    @SerializedName("content")
    public CharSequence content;
    @SerializedName("no")
    public int no;
    @SerializedName("correct")
    public boolean correct;

    public boolean isCorrect() {
        return correct;
    }

    public boolean equals(Answer answer) {
        // MANUAL
    }
}
