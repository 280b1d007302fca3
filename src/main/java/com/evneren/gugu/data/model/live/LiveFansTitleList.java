/*
 * Five title strings, one per key from level1 to level5; a missing key leaves that level null.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveFansTitleList {
    @SerializedName("level1")
    public String level1;
    @SerializedName("level2")
    public String level2;
    @SerializedName("level3")
    public String level3;
    @SerializedName("level4")
    public String level4;
    @SerializedName("level5")
    public String level5;
}
