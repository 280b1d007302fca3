/*
 * Holds one recruitment post: its id, creation time, text, kind, status, work plan, the posting
 * user and the club. The kind is a RecruitmentType whose recruit_type_id tells a club recruitment
 * from a personal request by matching ID_CLUB_RECRUITMENT or ID_USER_ASKING.
 */
package com.evneren.gugu.modules.club.model;

import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.data.model.club.RecruitmentStatus;

import java.io.Serializable;

/**
 *   招聘详情
 */

public class RecruitDetail implements Serializable {
    /**
     *   招聘id
     */
    private int recruit_id;

    /**
     * Kept as the string received; no date parsing happens here.
     */
    private String create_time;

    private String content;

    /**
     * Compare getType().getRecruit_type_id() with the RecruitmentType constants; getType() returns
     * null if this was never set, so check it first.
     */
    private RecruitmentType type;

    private RecruitmentStatus status;

    private RecruitmentPlan work_info;

    private ClubUser user;

    private ClubInfo club;

    public RecruitmentPlan getWork_info() {
        return work_info;
    }

    public void setWork_info(RecruitmentPlan work_info) {
        this.work_info = work_info;
    }

    public int getRecruit_id() {
        return recruit_id;
    }

    public void setRecruit_id(int recruit_id) {
        this.recruit_id = recruit_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public RecruitmentType getType() {
        return type;
    }

    public void setType(RecruitmentType type) {
        this.type = type;
    }

    public RecruitmentStatus getStatus() {
        return status;
    }

    public void setStatus(RecruitmentStatus status) {
        this.status = status;
    }

    public ClubUser getUser() {
        return user;
    }

    public void setUser(ClubUser user) {
        this.user = user;
    }

    public ClubInfo getClub() {
        return club;
    }

    public void setClub(ClubInfo club) {
        this.club = club;
    }
}
