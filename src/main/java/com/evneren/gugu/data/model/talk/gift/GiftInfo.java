/*
 * Gson response listing gift items together with coin and gem counts.
 */
package com.evneren.gugu.data.model.talk.gift;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class GiftInfo {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;
    @SerializedName("list")
    public List<GiftItem> list;
}
