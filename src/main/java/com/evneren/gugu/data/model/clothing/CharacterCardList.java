/*
 * Reads a character_limit int, a characters list and a qdiy_entry int, each exposed through a
 * getter that returns the stored value or list reference.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CharacterCardList {
    @SerializedName("character_limit")
    public int character_limit;
    @SerializedName("characters")
    public List<Character> characters;
    @SerializedName("qdiy_entry")
    public int qdiy_entry;

    public int getCharacter_limit() {
        return character_limit;
    }

    public List<Character> getCharacters() {
        return characters;
    }

    public int getQdiy_entry() {
        return qdiy_entry;
    }
}
