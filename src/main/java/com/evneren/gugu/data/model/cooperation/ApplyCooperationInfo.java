/*
 * Gson fills this with one cooperation application: the cooperation id and content, and the
 * applier's message. The applier and replier fields mirror each other, each pairing a User with an
 * ArtInfo work.
 */
package com.evneren.gugu.data.model.cooperation;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class ApplyCooperationInfo {
    @SerializedName("applier")
    public User applier;
    @SerializedName("apply_art_info")
    public ArtInfo applyArtInfo;
    @SerializedName("apply_message")
    public String applyMessage;
    @SerializedName("cooperation_content")
    public String cooperationContent;
    @SerializedName("cooperation_id")
    public String cooperationId;
    @SerializedName("replier")
    public User replier;
    @SerializedName("reply_art_info")
    public ArtInfo replyArtInfo;
}
