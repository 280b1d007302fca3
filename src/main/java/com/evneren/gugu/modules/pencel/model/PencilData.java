/*
 * Holds one response for the pencil page: creation permission flags, a shop link, reserve and
 * banner lists, characters, shop packages, a reward question and red-dot counters. Every field is
 * private with a plain getter and setter, and no method reads another field, so the object only
 * carries data. The Gson annotation shows that JSON is mapped onto these fields by name. It
 * implements Serializable, so its serialized form depends on the field set and on
 * serialVersionUID.
 */
package com.evneren.gugu.modules.pencel.model;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.clothing.Character;

import java.io.Serializable;
import java.util.List;

public class PencilData implements Serializable {
	/**
	 * Fixed stream identifier: changing it makes previously serialized instances fail to
	 * deserialize, even if the fields stay the same.
	 */
	private static final long serialVersionUID = -4361484449318267249L;
	/**
	 * Int flags hold 0 when nothing has set them, so a missing value reads the same as an explicit
	 * 0.
	 */
	private int is_old_user;
	private int tab_type;
	private int game_create_type; //0：不可使用 1可用
	private int comic_create_type; //0：不可使用 1可用
	private int drama_create_type; //0：不可使用 1可用
	private String chuman_shop_url;//大v馆链接
	/**
	 * The list fields start as null and are only replaced through their setters or reflective
	 * filling, so callers must null-check them before iterating.
	 */
	private List<ReserveData> reserve_list;
	private List<BannerData> banner_list;
	private int cloudpackage_shop_has_new; //有新商品的红点提示
	private int spdiy_buy_all_status; // 0 无 1购买全部
	private int cloud_package_buy_all_status; //0 无 1 购买全部
	private PencilRewardQuestion reward_question_info;
	private List<Character> character_list;
	private List<PencilShopData> spdiy_package_list;
	private int spdiy_shop_has_news;
	/**
	 * Binds the snake_case key course_new_num to this camelCase field; without it Gson would look
	 * for a key named courseNewNum and leave the count at 0.
	 */
	@SerializedName("course_new_num")
	private int courseNewNum; // 私房课新课数量

	public int getIs_old_user() {
		return is_old_user;
	}

	public void setIs_old_user(int is_old_user) {
		this.is_old_user = is_old_user;
	}

	public int getTab_type() {
		return tab_type;
	}

	public void setTab_type(int tab_type) {
		this.tab_type = tab_type;
	}

	public int getGame_create_type() {
		return game_create_type;
	}

	public void setGame_create_type(int game_create_type) {
		this.game_create_type = game_create_type;
	}

	public int getComic_create_type() {
		return comic_create_type;
	}

	public void setComic_create_type(int comic_create_type) {
		this.comic_create_type = comic_create_type;
	}

	public int getDrama_create_type() {
		return drama_create_type;
	}

	public void setDrama_create_type(int drama_create_type) {
		this.drama_create_type = drama_create_type;
	}

	public String getChuman_shop_url() {
		return chuman_shop_url;
	}

	public void setChuman_shop_url(String chuman_shop_url) {
		this.chuman_shop_url = chuman_shop_url;
	}

	public List<ReserveData> getReserve_list() {
		return reserve_list;
	}

	public void setReserve_list(List<ReserveData> reserve_list) {
		this.reserve_list = reserve_list;
	}

	public List<BannerData> getBanner_list() {
		return banner_list;
	}

	public void setBanner_list(List<BannerData> banner_list) {
		this.banner_list = banner_list;
	}

	public int getCloudpackage_shop_has_new() {
		return cloudpackage_shop_has_new;
	}

	public void setCloudpackage_shop_has_new(int cloudpackage_shop_has_new) {
		this.cloudpackage_shop_has_new = cloudpackage_shop_has_new;
	}

	public int getSpdiy_buy_all_status() {
		return spdiy_buy_all_status;
	}

	public void setSpdiy_buy_all_status(int spdiy_buy_all_status) {
		this.spdiy_buy_all_status = spdiy_buy_all_status;
	}

	public int getCloud_package_buy_all_status() {
		return cloud_package_buy_all_status;
	}

	public void setCloud_package_buy_all_status(int cloud_package_buy_all_status) {
		this.cloud_package_buy_all_status = cloud_package_buy_all_status;
	}

	public PencilRewardQuestion getReward_question_info() {
		return reward_question_info;
	}

	public void setReward_question_info(PencilRewardQuestion reward_question_info) {
		this.reward_question_info = reward_question_info;
	}

	public List<Character> getCharacter_list() {
		return character_list;
	}

	public void setCharacter_list(List<Character> character_list) {
		this.character_list = character_list;
	}

	public List<PencilShopData> getSpdiy_package_list() {
		return spdiy_package_list;
	}

	public void setSpdiy_package_list(List<PencilShopData> spdiy_package_list) {
		this.spdiy_package_list = spdiy_package_list;
	}

	public int getSpdiy_shop_has_news() {
		return spdiy_shop_has_news;
	}

	public void setSpdiy_shop_has_news(int spdiy_shop_has_news) {
		this.spdiy_shop_has_news = spdiy_shop_has_news;
	}

	public int getCourseNewNum() {
		return courseNewNum;
	}

	public void setCourseNewNum(int courseNewNum) {
		this.courseNewNum = courseNewNum;
	}
}
