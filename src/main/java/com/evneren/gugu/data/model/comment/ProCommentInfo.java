/*
 * Gson fills this with a scored comment's fame value, score, grade and status. Callers can reset
 * grade, score and status after parsing.
 */
package com.evneren.gugu.data.model.comment;

import com.google.gson.annotations.SerializedName;

public class ProCommentInfo {
    @SerializedName("fame_value")
    public int fame_value;
    /**
     * Declared as Object, so Gson fills it with a Double for a JSON number, a String for text or a
     * map for an object. Callers must check the type before using it.
     */
    @SerializedName("score")
    public Object score;
    @SerializedName("grade")
    public int grade;
    @SerializedName("status")
    public int status;

    public int getFame_value() {
        return fame_value;
    }

    public Object getScore() {
        return score;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setScore(Object score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
