/*
 * Holds one candidate friend entry as parsed from JSON; two of its fields are mapped from
 * snake_case keys.
 */
package com.evneren.gugu.modules.im.add_friend.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class ChatAddFriendVal {
    public String user_id;
    public int status;
    public String avatar;
    public String nickname;
    public String mobile;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("identity_desc")
    public String identityDesc;
    public int is_vip;
    public UserLevel userLevel;
}
