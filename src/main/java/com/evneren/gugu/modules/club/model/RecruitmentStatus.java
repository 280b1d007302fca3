/*
 * Describes a join-permission status as a serializable pair of an integer id and a display name,
 * and defines the six recruitment-state codes 1 through 6 as shared integer constants.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class RecruitmentStatus implements Serializable {

    //招募状态1:允许申请、2:有申请待处理、3:已加入、4:未加入:允许邀请，5:未加入:有邀请待处理、6:申请不用审核
    public static final int STATUS_APPLY_ENABLE = 1;
    public static final int STATUS_HAVE_APPLY_WAIT_TO_HANDLE = 2;
    public static final int STATUS_HAVE_JOINED = 3;
    public static final int STATUS_INVITE_ENABLE = 4;
    public static final int STATUS_HAVE_INVITE_WAIT_TO_HANDLE = 5;
    public static final int STATUS_APPLY_NO_REVIEW = 6;


    /**
     * join_permiss_status_id : 1
     * name :
     */

    private int join_permiss_status_id;
    /**
     * Stays null until setName is called; no code here checks that the id matches one of the
     * constants.
     */
    private String name;

    public int getJoin_permiss_status_id() {
        return join_permiss_status_id;
    }

    public void setJoin_permiss_status_id(int join_permiss_status_id) {
        this.join_permiss_status_id = join_permiss_status_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
