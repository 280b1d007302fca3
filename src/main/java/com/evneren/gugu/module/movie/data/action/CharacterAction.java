/*
 * Action of JSON type character that names a character by characterId and embeds its data as
 * CharacterEntityData.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;

/**
 * 角色
 */
public class CharacterAction extends BaseAction {
    public static final String JSON_ACTION_NAME = "character";
    @SerializedName("character_id")
    public String characterId;
    @SerializedName("character")
    public CharacterEntityData character;

    public CharacterAction() {
        super(JSON_ACTION_NAME);
    }
}
