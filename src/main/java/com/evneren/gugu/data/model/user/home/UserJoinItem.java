/*
 * Gson model for one item a user has joined, marked as club, topic or channel by type; title and
 * identity also accept their alternate JSON keys.
 */
package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;

public class UserJoinItem {
    /**
     * Codes to compare against type, which is read from obj_type.
     */
    public static final int TYPE_CLUB = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_CHANNEL = 3;

    @SerializedName("obj_id")
    public String id;
    @SerializedName("obj_type")
    public int type;
    @SerializedName(value = "title", alternate = "obj_title")
    public String title;
    @SerializedName("obj_thumb")
    public String titleImageUrl;
    @SerializedName(value = "member_desc", alternate = "obj_identity")
    public String identity;
    @SerializedName("is_follow")
    public int hasFollow;
}
