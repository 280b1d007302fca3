/*
 * Pairs the my_info row with the ranking rows of the list key, which are stored in infos.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LiveContributionInfoWrapper {
    @SerializedName("my_info")
    public LiveContributionInfo myInfo;
    @SerializedName("list")
    public List<LiveContributionInfo> infos;
}
