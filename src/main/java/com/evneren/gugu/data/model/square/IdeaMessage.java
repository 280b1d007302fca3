/*
 * Gson model of a message with id, avatar and its shape, title, content, time text, read status, a
 * target id and type, an optional dialog text and an optional Refer describing where it came from.
 * It is neither Serializable nor Parcelable, so it is only built from JSON or by hand.
 */
package com.evneren.gugu.data.model.square;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class IdeaMessage {

    public static final int STATUS_READ = 0;
    public static final int STATUS_UNREAD = 1;

    /**
     * The navigation constants skip 3 and 4; within this class those values are used only by
     * Refer.
     */
    public static final int NAVIGATION_NONE = 0;
    public static final int NAVIGATION_POST = 1;
    public static final int NAVIGATION_COMMENT = 2;
    public static final int NAVIGATION_TOAST_DELETE = 5;

    //1-圆形 2-方形
    public static final int SHAPE_TYPE_CIRCLE = 1;
    public static final int SHAPE_TYPE_RECT = 2;

    @SerializedName("message_id")
    public String id;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("avatar_type")
    public int avatarShape;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("mtime")
    public String timeStr;
    @SerializedName("status")
    public int status;
    @SerializedName("content_target_id")
    public String jumpId;
    @SerializedName("content_target_type")
    public int jumpType;
    @Nullable
    @SerializedName("dialog")
    public String dialogMessage;
    @Nullable
    @SerializedName("come_from_target_obj")
    public Refer refer;

    public static class Refer {
        public static final int TYPE_NORMAL = 3;
        public static final int TYPE_OFFICIAL = 4;
        @SerializedName("target_type")
        public int type;
        @SerializedName("target_id")
        public String id;
        @SerializedName("target_name")
        public String name;
    }
}
