/*
 * Gson fills this with the list of cover fonts plus the coin and gem balances that come with it.
 */
package com.evneren.gugu.data.model.cover.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CoverFontList {
    @SerializedName("coins")
    public int coins;
    @SerializedName("fonts")
    public List<CoverFontInfo> fonts;
    @SerializedName("gems")
    public int gems;
}
