/*
 * Plain serializable holder for one club's home-page details: identity and display fields, member
 * counts and limits, sign-in and follow flags, a ComicClubPost in user_type, a member list, group
 * counts, a join-permission Status and a list of ComicClubUpgrade entries. Every accessor is a
 * bare getter or setter with no checks, so any value passes through unchanged, including null
 * lists and strings. Status and ComicClubPost are non-static inner classes, so each instance of
 * them belongs to an enclosing ClubHomePageData.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding, removing or renaming a field changes it and makes earlier serialized copies unreadable.
 */
public class ClubHomePageData implements Serializable {
    private String banner_url;
    private String club_id;
    private int level;
    private int member_num;
    private int allow_member_num;
    private String magazine_id;
    /**
     * message_num is held as a String while member_num and the other counts are int, so callers
     * must parse it before doing arithmetic on it.
     */
    private String message_num;
    private int is_sign; // 签到状态
    private String name;
    private String logo_url;
    private String descp;
    /**
     * This is the ClubHomePageData.ComicClubPost declared below, a separate type from
     * ComicClubMember.ComicClubPost even though both hold the same two fields, so a value of one
     * cannot be assigned to the other.
     */
    private ComicClubPost user_type;
    /**
     * Each ComicClubMember in this list carries its post as ComicClubMember.ComicClubPost, not as
     * the inner ComicClubPost of this class.
     */
    private List<ComicClubMember> member_list;
    private int group_count;
    private int group_count_limit;
    private Status status;
    private String img_small;
    private String img_big;
    private String style_name;
    private List<ComicClubUpgrade> scale_list;
    private int no_audit;
    private String create_club_coins;
    /**
     * has_follow is a String rather than a boolean, so callers must compare its text instead of
     * testing it directly.
     */
    private String has_follow;
    private int logo_frame;
    private int active_rank;
    private int rank_status;

    public String getWork_comment_num_new() {
        return work_comment_num_new;
    }

    public void setWork_comment_num_new(String work_comment_num_new) {
        this.work_comment_num_new = work_comment_num_new;
    }

    /**
     * Declared after its accessors, which Java allows; it is still an ordinary instance field like
     * those at the top.
     */
    private String work_comment_num_new;

    public String getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(String has_follow) {
        this.has_follow = has_follow;
    }

    public String getCreate_club_coins() {
        return create_club_coins;
    }

    public void setCreate_club_coins(String create_club_coins) {
        this.create_club_coins = create_club_coins;
    }

    public int getRank_status() {
        return rank_status;
    }

    public void setRank_status(int rank_status) {
        this.rank_status = rank_status;
    }

    public int getActive_rank() {
        return active_rank;
    }

    public void setActive_rank(int active_rank) {
        this.active_rank = active_rank;
    }

    public int getLogo_frame() {
        return logo_frame;
    }

    public void setLogo_frame(int logo_frame) {
        this.logo_frame = logo_frame;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getClub_id() {
        return club_id;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public int getAllow_member_num() {
        return allow_member_num;
    }

    public void setAllow_member_num(int allow_member_num) {
        this.allow_member_num = allow_member_num;
    }

    public String getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getMessage_num() {
        return message_num;
    }

    public void setMessage_num(String message_num) {
        this.message_num = message_num;
    }

    /**
     * @return 签到状态
     */
    public int getIs_sign() {
        return is_sign;
    }

    /**
     * @param is_sign 签到状态
     */
    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public ComicClubPost getUser_type() {
        return user_type;
    }

    public void setUser_type(ComicClubPost user_type) {
        this.user_type = user_type;
    }

    public List<ComicClubMember> getMember_list() {
        return member_list;
    }

    public void setMember_list(List<ComicClubMember> member_list) {
        this.member_list = member_list;
    }

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }

    public int getGroup_count() {
        return group_count;
    }

    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }

    public int getGroup_count_limit() {
        return group_count_limit;
    }

    public void setGroup_count_limit(int group_count_limit) {
        this.group_count_limit = group_count_limit;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getImg_small() {
        return img_small;
    }

    public void setImg_small(String img_small) {
        this.img_small = img_small;
    }

    public String getImg_big() {
        return img_big;
    }

    public void setImg_big(String img_big) {
        this.img_big = img_big;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public List<ComicClubUpgrade> getScale_list() {
        return scale_list;
    }

    public void setScale_list(List<ComicClubUpgrade> scale_list) {
        this.scale_list = scale_list;
    }

    public int getNo_audit() {
        return no_audit;
    }

    public void setNo_audit(int no_audit) {
        this.no_audit = no_audit;
    }

    /**
     * Being a non-static inner class, each Status holds a hidden reference to an enclosing
     * ClubHomePageData, so it must be created as outer.new Status(), and serializing it also
     * writes that outer object.
     */
    public class Status implements Serializable {
        private int join_permiss_status_id;
        private String name;

        public int getJoin_permiss_status_id() {
            return join_permiss_status_id;
        }

        public void setJoin_permiss_status_id(int join_permiss_status_id) {
            this.join_permiss_status_id = join_permiss_status_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Gives text such as Status{join_permiss_status_id=2, name='x'}; a null name prints as
            // name='null'.
            return "Status{" +
                    "join_permiss_status_id=" + join_permiss_status_id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Same shape as Status and also inner, so the same enclosing-instance rule applies when
     * creating or serializing one.
     */
    public class ComicClubPost implements Serializable {
        private int member_type_id;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMember_type_id() {
            return member_type_id;
        }

        public void setMember_type_id(int member_type_id) {
            this.member_type_id = member_type_id;
        }

        @Override
        public String toString() {
            return "ComicClubPost{" +
                    "member_type_id=" + member_type_id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

}
