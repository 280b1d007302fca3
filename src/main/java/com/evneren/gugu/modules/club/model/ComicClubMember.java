/*
 * Serializable record of one club member: user id, work counts, avatar, nickname, sex, join time,
 * VIP flag, a UserLevel and a post typed as the nested ComicClubPost. Several accessor pairs are
 * aliases over one field: the Title_img pair reads and writes avatar, the String name pair reads
 * and writes nickname, and getUserId and getUser_id share user_id. So a write through one alias is
 * visible through the other.
 */
package com.evneren.gugu.modules.club.model;

import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

/**
 * 漫画社成员詳情
 */
public class ComicClubMember implements Serializable {
    public static final int TYPE_PRESIDENT = 1; // 社长
    public static final int TYPE_ADMIN = 2; // 管理员
    public static final int TYPE_MEMBER = 3; // 成员


    private UserLevel userLevel;
    private int user_id;
    private int featured_num; // 精品作品
    private int award_count; // 获奖作品
    /**
     * Only setName(int) writes this int field and only toString reads it; getName() returns
     * nickname instead.
     */
    private int name;
    private String avatar; // 头像
    private int is_vip;
    private String nickname; // 昵称
    private String sex;    // 性别
    private String join_time;    // 入社时间
    private ComicClubPost type;

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Alias of getAvatar; both return the avatar field.
     */
    public String getTitle_img() {
        return avatar;
    }

    public void setTitle_img(String title_img) {
        this.avatar = title_img;
    }

    /**
     * Returns nickname, not the int name field declared above.
     */
    public String getName() {
        return nickname;
    }

    /**
     * Writes nickname, so this and setNickname overwrite each other's value.
     */
    public void setName(String name) {
        this.nickname = name;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    public String getJoin_time() {
        return join_time;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }

    public ComicClubPost getType() {
        return type;
    }

    public void setType(ComicClubPost type) {
        this.type = type;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setFeatured_num(int featured_num) {
        this.featured_num = featured_num;
    }

    /**
     * The int overload: a call with an int argument lands here and sets the int name field, while
     * a String argument goes to the nickname setter above.
     */
    public void setName(int name) {
        this.name = name;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getFeatured_num() {
        return featured_num;
    }

    public int getAward_count() {
        return award_count;
    }

    public void setAward_count(int award_count) {
        this.award_count = award_count;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * Leaves out userLevel and is_vip; type prints through ComicClubPost.toString, or as null when
     * unset.
     */
    @Override
    public String toString() {
        return "ComicClubMember{" +
                "user_id=" + user_id +
                ", featured_num=" + featured_num +
                ", award_count=" + award_count +
                ", name=" + name +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", join_time='" + join_time + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Inner class, so each instance needs an enclosing ComicClubMember; it is a separate type from
     * ClubHomePageData.ComicClubPost despite having the same fields.
     */
    public class ComicClubPost implements Serializable {
        private int member_type_id;
        private String name;

        public int getMember_type_id() {
            return member_type_id;
        }

        public void setMember_type_id(int member_type_id) {
            this.member_type_id = member_type_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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
