/*
 * One question: its title, its answer options and the images shown with it. Both lists are null,
 * not empty, when the JSON omits them, so callers check them before iterating.
 */
package com.evneren.gugu.data.model.question;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class QuestionEntity {
    @SerializedName("answer_list")
    public List<AnswerEntity> answerList;
    @SerializedName("image_list")
    public List<QuestionImageEntity> imageList;
    @SerializedName("title")
    public String title;

    public List<AnswerEntity> getAnswerList() {
        return answerList;
    }

    public List<QuestionImageEntity> getImageList() {
        return imageList;
    }

    public String getTitle() {
        return title;
    }
}
