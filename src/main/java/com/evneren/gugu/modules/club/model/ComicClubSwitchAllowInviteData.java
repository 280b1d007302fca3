/*
 * Carries the apply and invite switch values as ints, plus a result string, for a club's approval
 * switch.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

/**
 * 部落审核开关
 */

public class ComicClubSwitchAllowInviteData implements Serializable {

    private int apply;

    private int invite;

    /**
     * Kept as text, unparsed.
     */
    private String result;

    public int getApply() {
        return apply;
    }

    public void setApply(int apply) {
        this.apply = apply;
    }

    public int getInvite() {
        return invite;
    }

    public void setInvite(int invite) {
        this.invite = invite;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
