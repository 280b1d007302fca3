/*
 * Holds one boolean flag that only the constructor sets and the getter reads; no setter exists.
 */
package com.evneren.gugu.modules.plan.event;

/**
 * <p>Summary: 计划评论是否需要刷新</p>
 * <p/>
 */
public class PlanCommentCanRefreshEvent {

    private boolean canRefresh;

    public PlanCommentCanRefreshEvent(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public boolean isCanRefresh() {
        return canRefresh;
    }
}
