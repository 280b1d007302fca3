/*
 * Carries the id of the user to invite, set in the constructor.
 */
package com.evneren.gugu.module.cooperation.home.data;

/**
 * 行动 - 邀请加入社团
 */
public class InviteEvent {
    public String userId;
    public InviteEvent(String userId) {
        this.userId = userId;
    }
}
