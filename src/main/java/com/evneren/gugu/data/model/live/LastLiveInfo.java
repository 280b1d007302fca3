/*
 * Groups a LiveBaseInfo under info with a Character and has_character, an int flag kept beside it.
 */
package com.evneren.gugu.data.model.live;

import com.evneren.gugu.data.model.clothing.Character;
import com.google.gson.annotations.SerializedName;

public class LastLiveInfo {
    @SerializedName("character")
    public Character character;
    @SerializedName("has_character")
    public int hasCharacter;
    @SerializedName("info")
    public LiveBaseInfo info;
}
