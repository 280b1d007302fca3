/*
 * Read-only row of a works-invite record: the object's type, image, name and id, the inviter's
 * name, a time string and an int status. All fields are private with getters only, so reflection
 * such as deserialization sets them, and obj_time stays an unparsed string.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelInviteWorksRecord implements Serializable {

    private int obj_type;
    private String obj_img;
    private String obj_name;
    private String invite_name;
    private String obj_time;
    private int obj_status;
    private String obj_id;

    public int getObj_type() {
        return obj_type;
    }

    public String getObj_img() {
        return obj_img;
    }

    public String getObj_name() {
        return obj_name;
    }

    public String getInvite_name() {
        return invite_name;
    }

    public String getObj_time() {
        return obj_time;
    }

    public int getObj_status() {
        return obj_status;
    }

    public String getObj_id() {
        return obj_id;
    }
}
