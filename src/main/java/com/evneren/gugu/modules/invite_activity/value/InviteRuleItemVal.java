/*
 * Pair of display strings, an invite count and a gem count, exposed through bindable getters for
 * data-binding layouts. There are no setters, so the values never change after construction.
 */
package com.evneren.gugu.modules.invite_activity.value;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class InviteRuleItemVal extends BaseObservable{
    private String inviteNum;
    private String gemNum;

    public InviteRuleItemVal(String inviteNum, String gemNum) {
        this.inviteNum = inviteNum;
        this.gemNum = gemNum;
    }

    @Bindable
    public String getInviteNum() {
        return inviteNum;
    }

    @Bindable
    public String getGemNum() {
        return gemNum;
    }
}
