package com.evneren.gugu.modules.comment.event;

/**
 * The reward question id that later answers belong to.
 */
public class UpdateQuestionIdEvent {

    private String questionId;

    public UpdateQuestionIdEvent(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionId() {
        return questionId;
    }
}
