/*
 * Holds two club permission switches as ints and reads each as a boolean.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubPermission implements Serializable {

    /**
     = 1 允许社员申请加入
     */
    private int allow_apply;

    private int no_audit;

    /**
     * Only the value 1 counts as enabled; 0, the default when nothing was set, and any other
     * number read as false.
     */
    public boolean isEnableJoinClub(){
        return allow_apply == 1;
    }

    public boolean isEnableNoReview(){
        return no_audit == 1;
    }

    public int getAllow_apply() {
        return allow_apply;
    }

    public void setAllow_apply(int allow_apply) {
        this.allow_apply = allow_apply;
    }

    public int getNo_audit() {
        return no_audit;
    }

    public void setNo_audit(int no_audit) {
        this.no_audit = no_audit;
    }
}
