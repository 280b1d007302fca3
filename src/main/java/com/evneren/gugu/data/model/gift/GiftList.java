/*
 * Gson fills this with a page of gifts plus the page total, an avatar, an identity level and an
 * under message.
 */
package com.evneren.gugu.data.model.gift;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftList {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("list")
    public List<GiftItem> list;
    @SerializedName("page_total")
    public int pageTotal;
    @SerializedName("under_message")
    public String underMessage;
}
