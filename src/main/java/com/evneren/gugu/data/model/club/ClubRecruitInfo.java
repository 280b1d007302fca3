/*
 * Holds one club recruitment post: the poster, a club summary, the text, status, plan details,
 * tags and creation time. Gson parses it, and it is Serializable with a fixed serialVersionUID.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.user.User;

import java.io.Serializable;
import java.util.List;

public class ClubRecruitInfo implements Serializable {

    private static final long serialVersionUID = -907120223202011900L;

    @SerializedName("recruit_id") public String recruitId;

    @SerializedName("user") public User user;

    @SerializedName("club") public ClubInfo club;

    @SerializedName("content") public String content;

    @SerializedName("status") public RecruitmentStatus status;

    @SerializedName("work_info") public RecruitmentPlan workInfo;

    @SerializedName("tags") public List<Tag> tags;

    /**
     * Kept as the raw string from JSON; nothing here parses it into a date.
     */
    @SerializedName("create_time") public String createTime;
}
