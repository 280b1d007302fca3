/*
 * Gson fills this with a list of cover resource packages plus coin and gem balances.
 */
package com.evneren.gugu.data.model.cover.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CoverResourceList<T> {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;
    @SerializedName("list")
    public List<CoverResourcePackage> list;
}
