/*
 * Holds one prestige history entry as Gson fills it from JSON: dateStr, valueStr and the other
 * texts arrive as strings and are never parsed here, while type and identityLevel stay raw ints.
 */
package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;

public class PrestigeRecord {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("date_str")
    public String dateStr;
    @SerializedName("desc")
    public String desc;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("limit_desc")
    public String limitDesc;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("type")
    public int type;
    @SerializedName("value_str")
    public String valueStr;
}
