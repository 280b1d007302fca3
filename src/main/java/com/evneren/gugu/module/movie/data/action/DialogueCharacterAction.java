/*
 * Dialogue action of JSON type dialogue_c, spoken by a character. It holds the line of text and a
 * voice clip, and refers to the speaker both by characterId and as embedded CharacterEntityData.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieVoiceData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;

public class DialogueCharacterAction extends BaseAction {
    private static final long serialVersionUID = 9025983426623328390L;
    public static final String JSON_ACTION_NAME = "dialogue_c";
    @SerializedName("character_id")
    public String characterId;
    @SerializedName("text")
    public String text;//text
    @SerializedName("voice")
    public MovieVoiceData voice;//voice
    @SerializedName("character")
    public CharacterEntityData character;//character

    public DialogueCharacterAction() {
        super(JSON_ACTION_NAME);
    }
}
