/*
 * Holds one group invitation as Gson reads it: each annotated field takes the JSON key in its
 * @SerializedName, and status, which has no annotation, takes the key "status".
 */
package com.evneren.gugu.modules.im.contact.applydetail.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.chat.ChatGroupInfo;

public class GroupInviteInfo {
    @SerializedName("greet_id")
    public String greetId;
    @SerializedName("obj_info")
    public ChatGroupInfo.GroupInfo groupInfo;
    @SerializedName("is_receiver")
    public int isReceiver;
    @SerializedName("message")
    public String message;
    public int status;
}
