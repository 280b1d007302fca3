/*
 * Serializable record of one apprentice request: the join id, the trainee's ComicUser, the
 * creation time, the type and the status. Status is the only field with a setter, so it is the
 * only value code can change after loading.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class AcceptApprenticeRecord implements Serializable {
    private String join_id;
    private ComicUser trainee_info;
    private String create_time;
    private int type;
    private int status;

    public String getJoin_id() {
        return join_id;
    }

    public ComicUser getTrainee_info() {
        return trainee_info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
