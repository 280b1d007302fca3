/*
 * Gson-mapped model of a single work, whose id is filled from the drama, comic or single key.
 * Server integer flags are kept raw, and the boolean helpers decode them by comparing with fixed
 * codes. Equality and hashing depend only on id, so copies of the same work fetched separately
 * match in collections.
 */
package com.evneren.gugu.data.model.art;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ArtInfo {
    /**
     * Gson fills this field from whichever of the three keys appears in the JSON.
     */
    @SerializedName(value = "drama_id", alternate = {"comic_id", "single_id"})
    public String id;
    /**
     * 系列ID
     */
    @SerializedName("group_id")
    public String serialId;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName(value = "published", alternate = {"is_public"})
    public int publishedInt;// 是否已发布
    @SerializedName(value = "last_update", alternate = {"update_time"})
    public String updateTime;
    @SerializedName("create_time")
    public String createTimeStr;
    @SerializedName("word_num")
    public int wordNum;// 字数
    @SerializedName("scene_num")
    public int sceneNum;// 场景数
    @SerializedName("event_num")
    public int eventNum;// 情节数
    @SerializedName("like_num")
    public int likeNum;// 喜欢数
    @SerializedName("disabled")
    public int deleteInt;// 1为已删除 0为正常
    @SerializedName("data_json")
    public String comicJsonPath;
    @SerializedName("title_image")
    public String coverUrl;
    @SerializedName("cover_data_json")
    public String coverDataJson;// 封面 CDJ 文件
    @SerializedName("cover_motion_json")
    public String coverMotionJson;// 封面 NJ 文件
    @SerializedName("motion_json")
    public String motionJson;// 二维动态作品数据
    @SerializedName("music_url")
    public String musicUrl;// 音乐地址
    @SerializedName("comic_type")
    public int comicType;// 连环画，舞台剧标识
    @SerializedName("style_id")
    public int styleId;// 画风id
    /**
     * 付费提示 需要出现付费如果is_purchase为2则出现vip，1则c提示
     */
    @SerializedName("is_purchase")
    public int isPurchase;// 是否需要支付
    /**
     * 购买与否状态
     * 0未购买过  1已购  2 vip购  3 领取
     */
    @SerializedName("has_buy")
    public int hasBuyInt;// 是否已付款
    @SerializedName("price_type")
    public int priceTypeInt;// 价格类型 -1免费，1付费，2会员免费
    @SerializedName("price")
    public int currentPrice;// 现价
    @SerializedName("token")
    public String token;// 分享用token
    @SerializedName("group_index")
    public int sortNo;
    @SerializedName("original_price")
    public int originalPrice;// 原价
    @SerializedName("discount_type")
    public int discountType;// 打折标识 -1代表无刻度，1代表文字刻度，0代表百分比刻度
    @SerializedName("discount_desc")
    public String discountLabel;// 折扣值

    @SerializedName("is_role_vote")
    private String isRoleVote;

    public boolean isReadAtDevice;

    /**
     * This is true for 1 (coin prompt) and 2 (VIP prompt). Zero or any other value returns false.
     */
    public boolean shouldPurchase() {
        return isPurchase == 1 || isPurchase == 2;
    }

    /**
     * Only status 1 counts here. A VIP purchase (2) is reported by isVipBUy, and a claimed copy
     * (3) matches neither method.
     */
    public boolean hasBuy() {
        return hasBuyInt == 1;
    }

    public boolean isVipBUy() {
        return hasBuyInt == 2;
    }

    /**
     * This requires a non-null, non-empty motion_json value.
     */
    public boolean isDynamicComic() {
        return motionJson != null && !motionJson.isEmpty();
    }

    public boolean isPublished() {
        return publishedInt == 1;
    }

    public boolean isDeleted() {
        return deleteInt == 1;
    }

    /**
     * Only ids are compared, so two instances with null ids are equal. A non-ArtInfo argument
     * falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ArtInfo) {
            ArtInfo otherArtInfo = (ArtInfo) obj;
            return TextUtils.equals(otherArtInfo.id, id);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * This matches equals: equal ids give equal hashes, and a null id hashes to 0 just like the
     * other null-id instances it equals.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
