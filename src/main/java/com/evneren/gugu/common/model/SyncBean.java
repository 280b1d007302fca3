/*
 * Serializable sync response. Snake-case fields map to JSON keys of the same name, and the
 * camelCase ones take their keys from SerializedName. It nests award lists, VIP info, user
 * resources, upgrade and home-page alert data, and a custom shop entry. customShopInfo and the
 * block of fields declared after CustomShopInfo have getters only, so they are filled only by
 * deserialization.
 */
package com.evneren.gugu.common.model;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.home.alert.HomePageAlertStatus;
import com.evneren.gugu.data.model.upgrade.UpgradeInfo;
import com.evneren.gugu.data.model.user.UserAsset;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncBean implements Serializable{
	/**
	 * A fixed id keeps earlier serialized instances readable after compatible field changes, and
	 * changing it makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5738912518506307253L;

	/**
	 * Int flags like this one stay 0 when their key is missing from the response.
	 */
	private int daily_first_sign;
    private Achievements achievements;
    private int day_num;
    /**
     * Both award lists hold Award entries and stay null, not empty, when absent from the JSON.
     */
    private ArrayList<Award> awardlist;
    private ArrayList<Award>secret_gift_list;
    private int alter_wechat_trans;
    private int invitee_award;
    private VipBean vip_info;// vip 信息，

    @SerializedName("user_resource")
    private UserAsset userResource;
    @SerializedName("alert_award_info")
    private UpgradeInfo upgradeAwardInfo;
    @SerializedName("home_page_alert")
    private HomePageAlertStatus alertStatus;

    @SerializedName("chuman_id")
    private String chumanId;

    public String getChumanId() {
		return chumanId;
	}
	public void setChumanId(String chumanId) {
		this.chumanId = chumanId;
	}
	public UserAsset getUserResource() {
		return userResource;
	}
	public void setUserResource(UserAsset userResource) {
		this.userResource = userResource;
	}

	@SerializedName("custom_shop_info")
    private CustomShopInfo customShopInfo;

    public int getDaily_first_sign() {
        return daily_first_sign;
    }

    public void setDaily_first_sign(int daily_first_sign) {
        this.daily_first_sign = daily_first_sign;
    }

    public Achievements getAchievements() {
        return achievements;
    }

    public void setAchievements(Achievements achievements) {
        this.achievements = achievements;
    }

    public int getDay_num() {
        return day_num;
    }

    public void setDay_num(int day_num) {
        this.day_num = day_num;
    }

    public ArrayList<Award> getAwardlist() {
        return awardlist;
    }

    public void setAwardlist(ArrayList<Award> awardlist) {
        this.awardlist = awardlist;
    }

    public ArrayList<Award> getSecret_gift_list() {
        return secret_gift_list;
    }

    public void setSecret_gift_list(ArrayList<Award> secret_gift_list) {
        this.secret_gift_list = secret_gift_list;
    }

    public int getAlter_wechat_trans() {
        return alter_wechat_trans;
    }

    public void setAlter_wechat_trans(int alter_wechat_trans) {
        this.alter_wechat_trans = alter_wechat_trans;
    }

    public int getInvitee_award() {
        return invitee_award;
    }

    public void setInvitee_award(int invitee_award) {
        this.invitee_award = invitee_award;
    }

    public VipBean getVip_info() {
        return vip_info;
    }

    public void setVip_info(VipBean vip_info) {
        this.vip_info = vip_info;
    }

    public UpgradeInfo getUpgradeAwardInfo() {
        return upgradeAwardInfo;
    }

    public void setUpgradeAwardInfo(UpgradeInfo upgradeAwardInfo) {
        this.upgradeAwardInfo = upgradeAwardInfo;
    }

    public HomePageAlertStatus getAlertStatus() {
        return alertStatus;
    }

    public void setAlertStatus(HomePageAlertStatus alertStatus) {
        this.alertStatus = alertStatus;
    }

    public CustomShopInfo getCustomShopInfo() {
        return customShopInfo;
    }

    /**
     * Declared static, so it serializes without an enclosing SyncBean, and it carries its own
     * serialVersionUID.
     */
    public static class CustomShopInfo implements Serializable {
        private static final long serialVersionUID = 2821049882825960303L;
        @SerializedName("content")
        public String content;

        @SerializedName("img")
        public String img;
    }

    /**
     * These names must match the JSON keys exactly, including the mixed-case
     * reward_question_new_Android, because no SerializedName is given.
     */
    private int shop_noti;
    private int tag_comic_flag;
    private int reward_question_new_Android;
    private String chuman_day;
    private GetThemeInfo theme_new;
    private int new_spdiy_out;
    private int new_package_out;

    public int getShop_noti() {
        return shop_noti;
    }

    public int getTag_comic_flag() {
        return tag_comic_flag;
    }

    public int getReward_question_new_Android() {
        return reward_question_new_Android;
    }

    public String getChuman_day() {
        return chuman_day;
    }

    public GetThemeInfo getTheme_new() {
        return theme_new;
    }

    public int getNew_spdiy_out() {
        return new_spdiy_out;
    }

    public int getNew_package_out() {
        return new_package_out;
    }
}
