/*
 * Gson response describing a caller: the character under "character" and the user profile under
 * "user_info".
 */
package com.evneren.gugu.data.model.talk;

import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class CallerInfoEnvelope {
    @SerializedName("character")
    public Character character;
    @SerializedName("user_info")
    public User userInfo;
}
