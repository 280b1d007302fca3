/*
 * Holds giver details and the gift price as public fields that Gson fills directly, with no
 * accessors or logic.
 */
package com.evneren.gugu.modules.user.domain;

import com.google.gson.annotations.SerializedName;

public class FirstGiftInfo {

    @SerializedName("giver_id")
    public String giverId;
    @SerializedName("giver_name")
    public String giverName;
    @SerializedName("giver_avatar")
    public String giverAvatar;
    /**
     * Parsing accepts either identity_level or giver_identity_level, while writing always uses
     * identity_level; the same holds for the desc field below.
     */
    @SerializedName(value = "identity_level", alternate = {"giver_identity_level"})
    public int identityLevel;
    @SerializedName(value = "identity_desc", alternate = {"giver_identity_desc"})
    public String identityDesc;
    @SerializedName("currency")
    public int currencyType;
    @SerializedName("price")
    public int currencyValue;
}
