/*
 * Models a group chat response as three nested parts that Gson fills: GroupInfo for the group's
 * own data, a list of ChatGroupMember, and Permiss with its two allow ints. The nested classes are
 * static, so they need no outer instance and Gson builds each one on its own.
 */
package com.evneren.gugu.data.model.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatGroupInfo {
    @SerializedName("group_info")
    public GroupInfo groupInfo;
    @SerializedName("members")
    public List<ChatGroupMember> members;
    @SerializedName("permiss")
    public Permiss permiss;

    /**
     * What the current user may do in the group: 1 allows quitting, 1 allows inviting members.
     */
    public static class Permiss {
        @SerializedName("allow_quit")
        public int allow_quit;
        @SerializedName("allow_add")
        public int allow_add;
    }

    public static class ChatGroupMember {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("identity_level")
        public int identityLevel;
        @SerializedName("user_id")
        public String userId;
    }

    public static class GroupInfo {
        /**
         * GroupInfo field names keep the JSON key spelling, and obj_member_num is read as its own
         * count; nothing ties it to the size of the members list.
         */
        @SerializedName("no_remind")
        public int no_remind;
        @SerializedName("obj_id")
        public String obj_id;
        @SerializedName("obj_img")
        public String obj_img;
        @SerializedName("obj_member_num")
        public int obj_member_num;
        @SerializedName("obj_name")
        public String obj_name;
        @SerializedName("obj_type")
        public int obj_type;
        @SerializedName("obj_type_name")
        public String obj_type_name;
    }
}
