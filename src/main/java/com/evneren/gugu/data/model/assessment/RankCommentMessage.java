/*
 * Gson fills a nickname and an int prestige value from the nick_name and prestige_value keys.
 */
package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;

public class RankCommentMessage {
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("prestige_value")
    public int prestigeValue;
}
