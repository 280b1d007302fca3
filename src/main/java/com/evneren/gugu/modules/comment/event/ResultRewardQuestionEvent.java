package com.evneren.gugu.modules.comment.event;

/**
 * The reward question data handed back to the H5 page.
 */
public class ResultRewardQuestionEvent {

    private Object info;

    public ResultRewardQuestionEvent(Object info) {
        this.info = info;
    }

    public Object getInfo() {
        return info;
    }
}
