/*
 * Gson model of one side of a talk: the user profile, role card info, tag strings and a character.
 * "has_character" arrives as an int rather than a boolean, so it is tested as a number.
 */
package com.evneren.gugu.data.model.talk;

import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TalkUserInfo {
    @SerializedName("has_character")
    public int hasCharacter;
    @SerializedName("character")
    public Character character;
    @SerializedName("card_info")
    public RoleCardInfo cardInfo;
    @SerializedName("user_info")
    public User userInfo;
    @SerializedName("tags")
    public List<String> tags;
}
