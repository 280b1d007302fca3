/*
 * Gson model for one movie entry, tied to a group by group_id and to the following single by
 * next_single_id, carrying its story data, owner, counters, flags, style and card pool. Fields are
 * public; getters cover all of them except group_desc, while setters cover only a subset, so the
 * rest change only through the fields themselves. It implements Serializable, so writing it with
 * Java serialization also writes MovieCardPool, MovieStyleDetail, CustomShopInfo and User, and
 * each of those must be serializable or the write throws NotSerializableException.
 */
package com.evneren.gugu.data.model.movie;

import com.evneren.gugu.data.model.custom_shop.CustomShopInfo;
import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * a field makes copies serialized beforehand fail with InvalidClassException.
 */
public class Movie implements Serializable {
    @SerializedName("author_say")
    public String authorSay;
    /**
     * Nested MovieCardPool object, null when the key is absent or null in the JSON.
     */
    @SerializedName("card_pool")
    public MovieCardPool cardPool;
    @SerializedName("comment_num")
    public int commentNum;
    /**
     * Held as text, so the payload must send it as a JSON string; Gson fails if it arrives as an
     * object or array.
     */
    @SerializedName("cover_motion_json")
    public String coverMotionJson;
    @SerializedName("custom_shop_info")
    public CustomShopInfo customShopInfo;
    /**
     * Same rule as cover_motion_json: a JSON string value, not an embedded object.
     */
    @SerializedName("data_json")
    public String dataJson;
    @SerializedName("gift_num")
    public int giftNum;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("group_title")
    public String groupTitle;
    /**
     * The int flags has_buy, has_like, is_public, is_role_vote and is_subscribe_in stay 0 when
     * absent or null, since Gson does not assign null to a primitive.
     */
    @SerializedName("has_buy")
    public int hasBuy;
    @SerializedName("has_like")
    public int hasLike;
    @SerializedName("is_public")
    public int isPublic;
    @SerializedName("is_role_vote")
    public int isRoleVote;
    @SerializedName("is_subscribe_in")
    public int isSubscribeIn;
    /**
     * Counters such as like_num and comment_num are ints, so a number beyond 2147483647 makes
     * parsing fail.
     */
    @SerializedName("like_num")
    public int likeNum;
    @SerializedName("music_url")
    public String musicUrl;
    @SerializedName("next_single_id")
    public String nextSingleId;
    @SerializedName("next_single_title")
    public String nextSingleTitle;
    @SerializedName("owner")
    public User owner;
    @SerializedName("purchase_type")
    public int purchaseType;
    @SerializedName("single_id")
    public String singleId;
    @SerializedName("style_detail")
    public MovieStyleDetail styleDetail;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;
    @SerializedName("token")
    public String token;
    /**
     * group_desc has a setter but no getter, so reads must use the public field.
     */
    @SerializedName("group_desc")
    public String groupDesc;

    /**
     * Getters return fields as they are: a null field returns null, and getCardPool or getOwner
     * hand out the same instance, so edits through it change this movie.
     */
    public String getAuthorSay() {
        return authorSay;
    }

    public MovieCardPool getCardPool() {
        return cardPool;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getCoverMotionJson() {
        return coverMotionJson;
    }

    public CustomShopInfo getCustomShopInfo() {
        return customShopInfo;
    }

    public String getDataJson() {
        return dataJson;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public int getHasBuy() {
        return hasBuy;
    }

    public int getHasLike() {
        return hasLike;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public int getIsRoleVote() {
        return isRoleVote;
    }

    public int getIsSubscribeIn() {
        return isSubscribeIn;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getNextSingleId() {
        return nextSingleId;
    }

    public String getNextSingleTitle() {
        return nextSingleTitle;
    }

    public User getOwner() {
        return owner;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getSingleId() {
        return singleId;
    }

    public MovieStyleDetail getStyleDetail() {
        return styleDetail;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getToken() {
        return token;
    }

    /**
     * Setters only assign, with no checks; card_pool, custom_shop_info, gift_num, has_buy,
     * has_like, is_role_vote, like_num, next_single_id, next_single_title and owner have no setter
     * and change only through the public fields.
     */
    public void setAuthorSay(String authorSay) {
        this.authorSay = authorSay;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setCoverMotionJson(String coverMotionJson) {
        this.coverMotionJson = coverMotionJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setIsSubscribeIn(int isSubscribeIn) {
        this.isSubscribeIn = isSubscribeIn;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setSingleId(String singleId) {
        this.singleId = singleId;
    }

    public void setStyleDetail(MovieStyleDetail styleDetail) {
        this.styleDetail = styleDetail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
