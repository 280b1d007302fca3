package com.evneren.gugu.common.model;

import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

/**
 * The user profile as the older screens read it, through getters. It is the same profile as
 * {@link UserProfile} (same JSON keys, same stored copy), so either type can be handed where the
 * other is expected.
 */
public class user extends UserProfile {
    private static final long serialVersionUID = 1L;

    public String getUser_id() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLocation() {
        return location;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreated() {
        return created;
    }

    public String getBackground_img() {
        return backgroundImg;
    }

    public int getIs_vip() {
        return isVip;
    }

    public int getIs_expert() {
        return isExpert;
    }

    public void setIs_expert(int is_expert) {
        this.isExpert = is_expert;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    /**
     * The count as text, the way the wealth screens show it.
     */
    public String getGold_gems() {
        return String.valueOf(goldGems);
    }

    public int getHas_gold_new() {
        return hasGoldNew;
    }

    public int getTicket() {
        return ticket;
    }

    public int getFollows_count() {
        return followsCount;
    }

    public int getFans_count() {
        return fansCount;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public Constellation getConstellation() {
        return constellation;
    }

    public VipInfo getVip_info() {
        return vipInfo;
    }

    /**
     * True only when is_editor is 1.
     */
    public boolean isMajorEditor() {
        return isEditor == 1;
    }

    /**
     * The date the user became major editor, as the server sent it.
     */
    public String getBeMajorEditorDateStr() {
        return editorTime;
    }

    /**
     * The user's club in the form the club screens read: the same club_info JSON, copied across.
     */
    public com.evneren.gugu.modules.club.model.ClubHomePageData getClub_info() {
        return clubInfo == null ? null
                : JSONHelper.fromJson(JSONHelper.toJson(clubInfo), com.evneren.gugu.modules.club.model.ClubHomePageData.class);
    }

    public void setYear_id(String year_id) {
        this.yearId = year_id;
    }

    public void setMonth_id(String month_id) {
        this.monthId = month_id;
    }

    public void setDay_id(String day_id) {
        this.dayId = day_id;
    }
}
