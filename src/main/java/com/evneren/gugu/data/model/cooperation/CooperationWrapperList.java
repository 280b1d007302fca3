/*
 * Gson fills this with two lists from one response, cooperation entries and recruit entries.
 * Either list is null when its key is missing.
 */
package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CooperationWrapperList {
    @SerializedName("cooperation_list")
    public List<Cooperation> cooperationList;
    @SerializedName("recruit_list")
    public List<Recruit> recruitList;
}
