/*
 * Gson-mapped concern-list response: feed entries under "list", plus nullable lists of missed user
 * actions and recommended users that callers must null-check.
 */
package com.evneren.gugu.data.model.subscribed;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConcernListApiEnvelope {

    @SerializedName("miss_user_action")
    @Nullable
    public List<ConcernUserMessage> missedMessageList;

    @SerializedName("rec_user_list")
    @Nullable
    public List<UserInfoApiEnvelope> recommendUserList;

    @SerializedName("list")
    public List<CircleOfConcern> concernList;
}
