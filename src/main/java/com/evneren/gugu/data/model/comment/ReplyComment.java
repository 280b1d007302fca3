package com.evneren.gugu.data.model.comment;

import com.google.gson.annotations.SerializedName;

public class ReplyComment {
    @SerializedName("message")
    public CharSequence message;
    @SerializedName("nick_name")
    public CharSequence nickName;
    @SerializedName("reply_to_username")
    public CharSequence replyToUsername;
    @SerializedName("comment_id")
    public String commentId;
    @SerializedName("user_id")
    public String userId;

    public CharSequence getMessage() {
        return message;
    }

    public CharSequence getNickName() {
        return nickName;
    }

    public CharSequence getReplyToUsername() {
        return replyToUsername;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setNickName(CharSequence nickName) {
        this.nickName = nickName;
    }

    public void setReplyToUsername(CharSequence replyToUsername) {
        this.replyToUsername = replyToUsername;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
