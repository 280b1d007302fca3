/*
 * Serializable record of one tutor application: the join id, the tutor's ComicUser in tubor_info,
 * the time, the status and the type. Only status can be changed after loading, through its setter.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class ApplyTutorRecord implements Serializable {
    private String join_id;
    private ComicUser tubor_info;
    private String create_time;
    private int status;
    private int type;

    public String getJoin_id() {
        return join_id;
    }

    public ComicUser getTubor_info() {
        return tubor_info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }
}
