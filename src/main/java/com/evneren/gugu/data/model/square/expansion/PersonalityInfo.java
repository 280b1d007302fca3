/*
 * A RoleCardInfo card, an int hasCharacter flag, a tagCount and the tag strings. tagCount is
 * parsed from its own key and is not derived from the tags list.
 */
package com.evneren.gugu.data.model.square.expansion;

import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PersonalityInfo {
    @SerializedName("card_info")
    public RoleCardInfo cardInfo;
    @SerializedName("has_character")
    public int hasCharacter;
    @SerializedName("tag_count")
    public int tagCount;
    @SerializedName("tags")
    public List<String> tags;
}
