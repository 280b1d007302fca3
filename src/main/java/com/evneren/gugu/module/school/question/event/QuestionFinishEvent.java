/*
 * Immutable notice, posted on the default EventBus, that a training's result was posted, with its
 * success flag and total stars.
 */
package com.evneren.gugu.module.school.question.event;

public class QuestionFinishEvent {
    public final boolean success;
    public final String id;
    public final int totalStarNum;

    public QuestionFinishEvent(String id, boolean success, int totalStarNum){
        this.id = id;
        this.success = success;
        this.totalStarNum = totalStarNum;
    }
}
