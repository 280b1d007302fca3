package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;

public class StarLogEntity {
    @SerializedName("create_time")
    public CharSequence createTime;
    @SerializedName("log_desc")
    public CharSequence logDesc;
    @SerializedName("log_id")
    public String logId;
    @SerializedName("resource_obj")
    public Object resourceObj;
    @SerializedName("star_num")
    public CharSequence starNum;

    public CharSequence getCreateTime() {
        return createTime;
    }

    public CharSequence getLogDesc() {
        return logDesc;
    }

    public String getLogId() {
        return logId;
    }

    public Object getResourceObj() {
        return resourceObj;
    }

    public CharSequence getStarNum() {
        return starNum;
    }
}
