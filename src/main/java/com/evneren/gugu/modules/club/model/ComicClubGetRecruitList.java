/*
 * Response for a list of recruitment posts, made of a status string and a list of
 * ComicClubGetRecruitData. Each entry joins the posting user (RecruitUser) with the plan it
 * recruits for, the club, the text, the creation time, the tags and the recruit id. RecruitUser
 * maps two snake_case keys onto camel-case fields with @SerializedName, and has_invited is the
 * only value with a setter.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.user.UserLevel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComicClubGetRecruitList implements Serializable {
    private String status;
    /**
     * The list is null when the payload omits it, so check it before iterating.
     */
    private List<ComicClubGetRecruitData> data;

    public String getStatus() {
        return status;
    }

    public List<ComicClubGetRecruitData> getData() {
        return data;
    }

    public static class RecruitUser implements Serializable {
        private String user_id;
        private String nickname;
        private String avatar;
        /**
         * is_vip is an int flag, so a missing key reads as 0.
         */
        private int is_vip;
        /**
         * Read from identity_level; userLevel is likewise read from user_level as a nested object.
         */
        @SerializedName("identity_level")
        private int identityLevel;
        @SerializedName("user_level")
        private UserLevel userLevel;
        /**
         * The only mutable field here, so the invited state can be changed in place without
         * reloading the list; a missing key reads as 0.
         */
        private int has_invited;

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getIs_vip() {
            return is_vip;
        }

        public int getIdentityLevel() {
            return identityLevel;
        }

        public UserLevel getUserLevel() {
            return userLevel;
        }

        public int getHas_invited() {
            return has_invited;
        }

        public void setHas_invited(int has_invited) {
            this.has_invited = has_invited;
        }
    }

    public static class ComicClubGetRecruitData implements Serializable {
        private RecruitUser user;
        private RecruitmentPlan work_info;
        private ClubInfo club;
        private String content;
        /**
         * create_time is kept as raw text; no date parsing happens in this class.
         */
        private String create_time;
        private List<Tag> tags;
        /**
         * The recruit id is text, unlike the int ids used by ClubUser.
         */
        private String recruit_id;

        public RecruitUser getUser() {
            return user;
        }

        public RecruitmentPlan getWork_info() {
            return work_info;
        }

        public ClubInfo getClub() {
            return club;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public List<Tag> getTags() {
            return tags;
        }

        public String getRecruit_id() {
            return recruit_id;
        }
    }
}
