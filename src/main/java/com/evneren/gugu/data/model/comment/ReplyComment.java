/*
 * Holds one reply under a comment, either read by Gson or built through the setters. The setters
 * cover every field, but getters exist only for message, nick name and reply target.
 */
package com.evneren.gugu.data.model.comment;

import com.google.gson.annotations.SerializedName;

public class ReplyComment {
    @SerializedName("message")
    public String message;
    @SerializedName("nick_name")
    public String nickName;
    /**
     * The name of the user this reply answers. Gson leaves it null when the key is missing.
     */
    @SerializedName("reply_to_username")
    public String replyToUsername;
    @SerializedName("comment_id")
    public String commentId;
    @SerializedName("user_id")
    public String userId;

    public String getMessage() {
        return message;
    }

    public String getNickName() {
        return nickName;
    }

    public String getReplyToUsername() {
        return replyToUsername;
    }

    /**
     * commentId and userId have setters but no getters, so code reads them through the public
     * fields.
     */
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setReplyToUsername(String replyToUsername) {
        this.replyToUsername = replyToUsername;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
