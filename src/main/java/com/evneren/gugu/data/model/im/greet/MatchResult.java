/*
 * Gson result of a greeting match, carrying int flags, the matched user's profile and role card,
 * and label names. It is Serializable, so every non-null nested object must also be Serializable
 * when it is written.
 */
package com.evneren.gugu.data.model.im.greet;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

import java.io.Serializable;
import java.util.List;

/**
 * 招呼结果模型
 */

public class MatchResult implements Serializable {

    @SerializedName("is_friend")
    public int isFriend;
    @SerializedName("has_character")
    public int hasCharacter;
    @SerializedName("greet_status")
    public int status;
    @SerializedName("character")
    public RoleCardInfo cardInfo;
    /**
     * Fully qualified because the simple name Character would resolve to java.lang.Character.
     */
    @SerializedName("spdiy_info")
    public com.evneren.gugu.data.model.clothing.Character character;
    @SerializedName("user_info")
    public UserProfile user_info;
    @SerializedName("character_label_name")
    public List<String> tags;

    private static final long serialVersionUID = 8362048603337820206L;

}
