/*
 * Summarises a club as Gson reads it from JSON: id, name, logo, description, level, member count
 * and cap, and audit and apply flags.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class ClubInfo {
    /**
     * Apply state codes run from 0 to 2. allowApply is a plain int, and nothing here checks it
     * against them.
     */
    public final static int APPLY_NOT_ALLOW = 0;
    public final static int APPLY_CAN_ALLOW = 1;
    public final static int APPLY_ALREADY = 2;
    /**
     * Accepts either club_id or id as the key. If both appear, the one Gson reads last wins.
     */
    @SerializedName(value = "club_id", alternate = "id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("logo_url")
    public String icon;

    @SerializedName("descp")
    public String description;

    @SerializedName("level")
    public int level;

    @SerializedName("member_num")
    public int memberNum;

    @SerializedName("allow_member_num")
    public int maxMemberNum;

    @SerializedName("no_audit")
    public int notAudit;

    @SerializedName("allow_apply")
    public int allowApply;
}
