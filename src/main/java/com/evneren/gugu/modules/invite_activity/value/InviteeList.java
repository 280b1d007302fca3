/*
 * Serializable invitee record as received in InviteResultVal, with id, mobile, avatar and
 * nickname.
 */
package com.evneren.gugu.modules.invite_activity.value;

import java.io.Serializable;

public class InviteeList implements Serializable{
    public int user_id;
    public String mobile;
    public String avatar;
    public String nick_name;
}
