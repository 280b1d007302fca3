/*
 * Pairs a SerialGroupInfo with a SerialGroupAlert in one Serializable holder. Both fields are read
 * and written only through plain accessors, and each stays null until its setter is called.
 */
package com.evneren.gugu.modules.serials.domain;

import java.io.Serializable;

public class GroupInfoData implements Serializable {

    private SerialGroupInfo group_info;
    private SerialGroupAlert group_alert;


    public SerialGroupInfo getGroup_info() {
        return group_info;
    }

    public void setGroup_info(SerialGroupInfo group_info) {
        this.group_info = group_info;
    }

    public SerialGroupAlert getGroup_alert() {
        return group_alert;
    }

    public void setGroup_alert(SerialGroupAlert group_alert) {
        this.group_alert = group_alert;
    }
}
