package com.evneren.gugu.modules.im.group.domain;

import com.evneren.gugu.data.model.user.UserLevel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One member of a group chat. is_add and is_more mark the add and more cells of the settings
 * grid, which are not members; type is the group type the list was opened with.
 */
public class ChatGroupMemberVal implements Serializable {
    public String user_id;
    public String avatar;
    public String nickname;
    public int is_vip;
    @SerializedName("identity_level")
    public int identityLevel;
    public UserLevel userLevel;
    public transient boolean is_add;
    public transient boolean is_more;
    public transient int type;
}
