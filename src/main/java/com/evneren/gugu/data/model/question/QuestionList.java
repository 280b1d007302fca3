/*
 * Top-level reply wrapping the question_list array. The getter returns the parsed list itself,
 * which is null when the key is absent.
 */
package com.evneren.gugu.data.model.question;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class QuestionList {
    @SerializedName("question_list")
    public List<QuestionEntity> questionList;

    public List<QuestionEntity> getQuestionList() {
        return questionList;
    }
}
