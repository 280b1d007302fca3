/*
 * A Gson-mapped recruit post whose user, club and plan parts may each be null. The nested Plan,
 * Club and Status classes only hold JSON fields and small int-to-boolean helpers, and they are not
 * Parcelable. Callers should check for null first and then call isNull, because a present object
 * can still stand for no entry.
 */
package com.evneren.gugu.data.model.cooperation;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.user.User;

import java.util.List;

public class Recruit {

    @SerializedName("recruit_id")
    public String id;
    /**
     * Nullable only marks intent for callers. Gson leaves this null when the user key is missing
     * or holds JSON null.
     */
    @SerializedName("user")
    @Nullable
    public User userInfo;
    @SerializedName("create_time")
    public String dateStr;
    @SerializedName("content")
    public String content;
    @SerializedName("tags")
    public List<Tag> tags;
    @SerializedName("club")
    @Nullable
    public Club club;
    @SerializedName("work_info")
    @Nullable
    public Plan clubPlan;

    public static class Plan {

        /**
         * These are the two values documented for status, but the field takes any int the JSON
         * holds.
         */
        public static final int STATUS_AVAILABLE = 1;
        public static final int STATUS_UNAVAILABLE = 2;

        @SerializedName("work_id")
        public String id;

        @SerializedName("name")
        public String title;

        @SerializedName("title_image")
        public String image;

        @SerializedName("desc")
        public String desc;

        /**
         * @see #STATUS_AVAILABLE //有效
         * @see #STATUS_UNAVAILABLE //无效
         */
        @SerializedName("work_status")
        public int status;

        /**
         * A Plan counts as absent when id is null, empty or the text "0". For example, id "0"
         * gives true and id "12" gives false.
         */
        public boolean isNull() {
            return TextUtils.isEmpty(id) || TextUtils.equals("0", id);
        }
    }

    public static class Club {
        @SerializedName("club_id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("level")
        public int level;
        @SerializedName("descp")
        public String desc;
        @SerializedName("logo_url")
        public String icon;
        @SerializedName("allow_member_num")
        public int maxMemberNum;
        @SerializedName("member_num")
        public int memberNum;
        @SerializedName("allow_apply")
        public int allowApplyInt;
        @SerializedName("is_member")
        public int isMemberInt;
        @SerializedName("no_audit")
        public int noAuditInt;
        /**
         * status is a nested JSON object, mapped to Status below, not a number.
         */
        @SerializedName("status")
        public Status status;

        /**
         * Only an exact 1 counts as true, so 0, 2 or a missing key all give false. allowApply and
         * noAudit follow the same rule.
         */
        public boolean isMember() {
            return isMemberInt == 1;
        }

        public boolean allowApply() {
            return allowApplyInt == 1;
        }

        public boolean noAudit() {
            return noAuditInt == 1;
        }

        /**
         * This uses the same null, empty or "0" test as Plan.isNull.
         */
        public boolean isNull() {
            return TextUtils.isEmpty(id) || TextUtils.equals("0", id);
        }
    }

    public static class Status {
        @SerializedName("status_id")
        public int id;
        @SerializedName("name")
        public String name;
    }
}
