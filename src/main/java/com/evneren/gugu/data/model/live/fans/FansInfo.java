/*
 * A fan's standing: level, name and rank, plus intimacy, base_intimacy and next_intimacy as longs;
 * all are zero or null when their keys are absent.
 */
package com.evneren.gugu.data.model.live.fans;

import com.google.gson.annotations.SerializedName;

public class FansInfo {
    @SerializedName("intimacy")
    public long intimacy;
    @SerializedName("level")
    public int level;
    @SerializedName("name")
    public String name;
    @SerializedName("rank")
    public int rank;
    @SerializedName("base_intimacy")
    public long baseIntimacy;
    @SerializedName("next_intimacy")
    public long nextIntimacy;
}
