/*
 * Gson model of a discovery tab; the constructor sets name and type, leaving url null for tabs
 * built in code.
 */
package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;

public class SquareDiscoveryTab {
    @SerializedName("tab_name")
    public String name;
    @SerializedName("type")
    public int type;
    @SerializedName("jump_url")
    public String url;

    public SquareDiscoveryTab(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
