/*
 * Holds one club member's data, filled from JSON by Gson and passed around through Java
 * serialization. It carries profile fields, award and featured counts, a VIP flag, identity level
 * and text, a UserLevel, and a nested ComicClubPost that pairs a member type id with its name.
 * Several accessor pairs read and write the same field. getTitle_img and getAvatar both use
 * avatar, getName and getNickname both use nickname, and getUserId and getUser_id both use
 * user_id. Writing through either name therefore changes what both getters return.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

public class ComicClubMember implements Serializable {
    /**
     * A fixed UID lets Java deserialization accept streams written before compatible field
     * changes, instead of failing on a computed UID mismatch.
     */
    private static final long serialVersionUID = 8146020520324239074L;
    /**
     * The codes do not follow declaration order: president is 1, admin is 2 and member is 3.
     */
    public static final int TYPE_ADMIN = 2;
    public static final int TYPE_PRESIDENT = 1;
    public static final int TYPE_MEMBER = 3;
    private String avatar;
    private int award_count;
    private String join_time;
    private String nickname;
    private String sex;
    /**
     * This int is separate from nickname. Only setName(int) writes it and only toString reads it,
     * because no getter returns it.
     */
    private int name;
    private ComicClubPost type;
    private int user_id;
    private UserLevel userLevel;
    private int is_vip;
    private int featured_num;
    /**
     * Gson maps the JSON key identity_level onto this camelCase field. Fields without the
     * annotation are matched by their own names.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    @SerializedName("identity_desc")
    private String identityDesc;

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Returns the avatar field, so it always equals getAvatar().
     */
    public String getTitle_img() {
        return avatar;
    }

    public void setTitle_img(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns nickname, not the int name field, despite the shared name.
     */
    public String getName() {
        return nickname;
    }

    public void setName(String nickname) {
        this.nickname = nickname;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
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
     * This overload writes the int name field, while setName(String) writes nickname. Passing an
     * int literal selects this one.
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
     * A non-static inner class, so an instance made with new needs an enclosing ComicClubMember.
     * Its own serialVersionUID versions it separately from the outer class.
     */
    public class ComicClubPost implements Serializable {
        private static final long serialVersionUID = -1336348282465115546L;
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

    public int getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(int identityLevel) {
        this.identityLevel = identityLevel;
    }

    public String getIdentityDesc() {
        return identityDesc;
    }

    public void setIdentityDesc(String identityDesc) {
        this.identityDesc = identityDesc;
    }

    /**
     * Prints the int name field and type through ComicClubPost.toString, or "null" if type is
     * unset. It leaves out userLevel, is_vip and the identity fields.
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
}
