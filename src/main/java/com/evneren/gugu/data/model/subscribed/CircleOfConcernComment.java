/*
 * One circle-of-concern comment: its id, text, author nickname and id, the user it replies to and
 * an int tag, all read through getters. The fields keep the JSON's snake_case names.
 */
package com.evneren.gugu.data.model.subscribed;

import com.google.gson.annotations.SerializedName;

public class CircleOfConcernComment {
    @SerializedName("comment_id")
    public String comment_id;
    @SerializedName("message")
    public String message;
    @SerializedName("nickname")
    public String nickname;
    /**
     * The reply target's name and id both parse as null when the reply omits them, so callers
     * check them before showing a reply target.
     */
    @SerializedName("reply_to_user")
    public String reply_to_user;
    @SerializedName("reply_to_user_id")
    public String reply_to_user_id;
    @SerializedName("tag")
    public int tag;
    @SerializedName("user_id")
    public String user_id;

    public String getComment_id() {
        return comment_id;
    }

    public String getMessage() {
        return message;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReply_to_user() {
        return reply_to_user;
    }

    public String getReply_to_user_id() {
        return reply_to_user_id;
    }

    public int getTag() {
        return tag;
    }

    public String getUser_id() {
        return user_id;
    }
}
