/*
 * An invited user's profile: avatar, identity_level, nickname and user id, taken from snake_case
 * keys.
 */
package com.evneren.gugu.data.model.invite;

import com.google.gson.annotations.SerializedName;

public class Invitee {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("user_id")
    public String userId;
}
