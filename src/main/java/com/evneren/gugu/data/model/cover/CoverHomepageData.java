/*
 * Gson fills this with the cover homepage payload: cover templates, coin and gem balances, and two
 * int codes, flag and type.
 */
package com.evneren.gugu.data.model.cover;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CoverHomepageData {
    @SerializedName("coins")
    public int coins;
    @SerializedName("covers")
    public List<CoverTemplate> covers;
    @SerializedName("flag")
    public int flag;
    @SerializedName("gems")
    public int gems;
    @SerializedName("type")
    public int type;
}
