/*
 * Gson fills this with a cooperation entry for filtered lists: id, description, owner and work.
 * Its application state uses the package-level ApplyStatus, which has an id and a status.
 */
package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class FilterCooperation {
    @SerializedName("apply_status")
    public ApplyStatus applyStatus;
    @SerializedName("describe")
    public String describe;
    @SerializedName("id")
    public String id;
    @SerializedName("user_info")
    public UserInfo userInfo;
    @SerializedName("work_info")
    public WorkInfo workInfo;
}
