/*
 * Carries one int count, fixed at construction and read back through getCount.
 */
package com.evneren.gugu.modules.plan.event;

/**
 * <p>Summary: 计划评论EventBus</p>
 * <p/>
 */
public class PlanCommentCountEvent {

    private int count;

    public PlanCommentCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
