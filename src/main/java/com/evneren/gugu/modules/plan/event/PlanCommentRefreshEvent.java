/*
 * Carries one plan id string, stored as the constructor receives it and returned unchanged.
 */
package com.evneren.gugu.modules.plan.event;

/**
 * <p>Summary: 计划评论刷新</p>
 * <p/>
 */
public class PlanCommentRefreshEvent {

    private String planId;

    public PlanCommentRefreshEvent(String planId) {
        this.planId = planId;
    }

    public String getPlanId() {
        return planId;
    }
}
