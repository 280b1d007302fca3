/*
 * Gson fills this with one application record between two users. It holds the application's id,
 * date, title, message, message type and status; the other user and both works; an int receiver
 * value; a refusal message; and a relation id.
 */
package com.evneren.gugu.data.model.cooperation;

import com.google.gson.annotations.SerializedName;

public class CooperationWorks {
    @SerializedName("apply_date")
    public String applyDate;
    @SerializedName("apply_id")
    public String applyId;
    @SerializedName("apply_message")
    public String applyMessage;
    @SerializedName("apply_message_type")
    public int applyMessageType;
    @SerializedName("apply_status")
    public int applyStatus;
    @SerializedName("apply_title")
    public String applyTitle;
    @SerializedName("my_work_info")
    public WorkInfo myWorkInfo;
    @SerializedName("other_user_info")
    public UserInfo otherUserInfo;
    @SerializedName("other_work_info")
    public WorkInfo otherWorkInfo;
    @SerializedName("receiver")
    public int receiver;
    /**
     * Stays null when the JSON omits it, so check it before displaying.
     */
    @SerializedName("refuse_message")
    public String refuseMessage;
    @SerializedName("relation_id")
    public String relationId;
}
