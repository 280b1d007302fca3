/*
 * One answer option: its text and an int is_correct flag, read through getters. Absent keys give
 * null and 0.
 */
package com.evneren.gugu.data.model.question;

import com.google.gson.annotations.SerializedName;

public class AnswerEntity {
    @SerializedName("content")
    public String content;
    @SerializedName("is_correct")
    public int isCorrect;

    public String getContent() {
        return content;
    }

    public int getIsCorrect() {
        return isCorrect;
    }
}
