/*
 * Holds one JSON response as a Serializable bag of fields, with no logic besides getters and
 * setters. Gson maps most fields by their own snake_case names. courseNewNum,
 * cloudPackageBuyAllInfo and spdiyBuyAllInfo take their keys from @SerializedName instead. The
 * fields carry default creation types, shop new-item flags and buy-all statuses, plus lists of
 * banners, reservations, characters, packages, new materials and comic or game groups, with
 * separate totals. Nothing is validated: a key missing from the JSON leaves its field at 0 or
 * null, so callers must null-check every list and object.
 */
package com.evneren.gugu.data.model.pencil;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.modules.pencel.model.PencilRewardQuestion;

import java.io.Serializable;
import java.util.List;

public class PencilData implements Serializable {

    /**
     * Pinned so that previously serialized instances still deserialize after fields change;
     * altering it makes Java serialization reject older streams with InvalidClassException.
     */
    private static final long serialVersionUID = -4361484449318267249L;

    /**
     * 用户默认创作类型 0 = 长图, 1 = 单帧页制作,其他为空
     */
    private int tab_type;

    private int is_old_user;//是否是老用户 0 新用户  1老用户

    /**
     * These per-kind creation types sit alongside tab_type, are reached only through the accessors
     * at the end of the class, and stay 0 when the JSON omits them.
     */
    private int game_create_type;
    private int comic_create_type;
    private int drama_create_type;

    public int getIs_old_user() {
        return is_old_user;
    }

    public void setIs_old_user(int is_old_user) {
        this.is_old_user = is_old_user;
    }

    private String chuman_shop_url;
    /**
     * This list is null, not empty, when the key is absent, so iterate only after a null check.
     */
    private List<ReserveData> reserve_list;
    public List<ReserveData> getReserve_list() {
        return reserve_list;
    }

    public void setReserve_list(List<ReserveData> reserve_list) {
        this.reserve_list = reserve_list;
    }

    /**
     * Each entry is a BannerData, which is itself Serializable, so this list does not block
     * serialization of the whole object.
     */
    private List<BannerData> banner_list;
    public List<BannerData> getBanner_list() {
        return banner_list;
    }
    public void setBanner_list(List<BannerData> banner_list) {
        this.banner_list = banner_list;
    }


    private int cloudpackage_shop_has_new;
    public int getCloudpackage_shop_has_new() {
        return cloudpackage_shop_has_new;
    }
    public void setCloudpackage_shop_has_new(int cloudpackage_shop_has_new) {
        this.cloudpackage_shop_has_new = cloudpackage_shop_has_new;
    }

    //新特效屋一键购买状态
    private int spdiy_buy_all_status;
    public int getSpdiy_buy_all_status() {
        return spdiy_buy_all_status;
    }

    public void setSpdiy_buy_all_status(int spdiy_buy_all_status) {
        this.spdiy_buy_all_status = spdiy_buy_all_status;
    }

    //资源屋一键购买状态
    private int cloud_package_buy_all_status;

    public int getCloud_package_buy_all_status() {
        return cloud_package_buy_all_status;
    }

    public void setCloud_package_buy_all_status(int cloud_package_buy_all_status) {
        this.cloud_package_buy_all_status = cloud_package_buy_all_status;
    }

    /**
     * 奖励题目
     */
    private PencilRewardQuestion reward_question_info;
    public PencilRewardQuestion getReward_question_info() {
        return reward_question_info;
    }

    public void setReward_question_info(PencilRewardQuestion reward_question_info) {
        this.reward_question_info = reward_question_info;
    }

    private List<Character> character_list;

    public List<Character> getCharacter_list() {
        return character_list;
    }

    public void setCharacter_list(List<Character> character_list) {
        this.character_list = character_list;
    }
    /**
     * 首页铅笔屋Item新礼包显示状态
     */
    private List<PencilShopData> spdiy_package_list;

    public List<PencilShopData> getSpdiy_package_list() {
        return spdiy_package_list;
    }

    /**
     * The parameter is named packages_id but holds the full PencilShopData list, which replaces
     * spdiy_package_list as a whole.
     */
    public void setSpdiy_package_list(List<PencilShopData> packages_id) {
        this.spdiy_package_list = packages_id;
    }


    /**
     * 是否有新优惠礼包
     */
    private int spdiy_shop_has_news;

    public int getSpdiy_shop_has_news() {
        return spdiy_shop_has_news;
    }

    public void setSpdiy_shop_has_news(int spdiy_shop_has_news) {
        this.spdiy_shop_has_news = spdiy_shop_has_news;
    }

    /**
     * Gson fills this from course_new_num, so the Java name can change freely but the annotation
     * value must keep matching the JSON key.
     */
    @SerializedName("course_new_num")
    private int courseNewNum;// 智能学习新课数

    public int getCourseNewNum() {
        return courseNewNum;
    }

    public void setCourseNewNum(int courseNewNum) {
        this.courseNewNum = courseNewNum;
    }



    private List<MaterialData> new_resource_list;// 新增素材

    public List<MaterialData> getNew_resource_list() {
        return new_resource_list;
    }

    public void setNew_resource_list(List<MaterialData> new_resource_list) {
        this.new_resource_list = new_resource_list;
    }

    /**
     * This is separate from courseNewNum; each is read from its own key and nothing here links the
     * two.
     */
    private int academy_number;// 智能学院新课数

    public int getAcademy_number() {
        return academy_number;
    }

    public void setAcademy_number(int academy_number) {
        this.academy_number = academy_number;
    }

    /**
     * The totals are stored independently of the group lists, and nothing here ties them to the
     * lists' sizes.
     */
    private int game_group_total;

    public int getGame_group_total() {
        return game_group_total;
    }

    public void setGame_group_total(int game_group_total) {
        this.game_group_total = game_group_total;
    }

    private int drama_group_total;
    public int getDrama_group_total() {
        return drama_group_total;
    }

    public void setDrama_group_total(int drama_group_total) {
        this.drama_group_total = drama_group_total;
    }


    private List<ComicGroupData> comic_group_list;

    public List<ComicGroupData> getComic_group_list() {
        return comic_group_list;
    }

    public void setComic_group_list(List<ComicGroupData> comic_group_list) {
        this.comic_group_list = comic_group_list;
    }

    /**
     * Game groups are typed as MovieGroupData; the setter writes its drama_group_list parameter
     * into this field, not into any drama field.
     */
    private List<MovieGroupData> game_group_list;
    public List<MovieGroupData> getGame_group_list() {
        return game_group_list;
    }

    public void setGame_group_list(List<MovieGroupData> drama_group_list) {
        this.game_group_list = drama_group_list;
    }

    private int comic_group_total;

    public int getComic_group_total() {
        return comic_group_total;
    }

    public void setComic_group_total(int comic_group_total) {
        this.comic_group_total = comic_group_total;
    }

    /**
     * This is nullable because Gson leaves it null when the key is missing or set to JSON null, so
     * check it before reading buy-all details.
     */
    @SerializedName("cloud_package_buy_all_info")
    @Nullable
    private BuyAllInfo cloudPackageBuyAllInfo;// 资源屋一键购

    @Nullable
    public BuyAllInfo getCloudPackageBuyAllInfo() {
        return cloudPackageBuyAllInfo;
    }

    public void setCloudPackageBuyAllInfo(@Nullable BuyAllInfo cloudPackageBuyAllInfo) {
        this.cloudPackageBuyAllInfo = cloudPackageBuyAllInfo;
    }

    /**
     * It follows the same null rule as cloudPackageBuyAllInfo and is read from spdiy_buy_all_info.
     */
    @SerializedName("spdiy_buy_all_info")
    @Nullable
    private BuyAllInfo spdiyBuyAllInfo;// 特效屋一键购

    @Nullable
    public BuyAllInfo getSpdiyBuyAllInfo() {
        return spdiyBuyAllInfo;
    }

    public void setSpdiyBuyAllInfo(@Nullable BuyAllInfo spdiyBuyAllInfo) {
        this.spdiyBuyAllInfo = spdiyBuyAllInfo;
    }

    private int drama_single_total;//剧本单帧总数

    public int getDrama_single_total() {
        return drama_single_total;
    }

    public void setDrama_single_total(int drama_single_total) {
        this.drama_single_total = drama_single_total;
    }

    /**
     * Returns the raw value; codes other than 0 and 1 pass through as-is, so callers decide how to
     * treat them.
     */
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
}
