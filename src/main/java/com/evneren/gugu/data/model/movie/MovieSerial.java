/*
 * Gson model for a serial keyed by group_id: cover data, style, tags, channels, cooperation works,
 * counters, share and produced-tab details, plus the current user's token and follow state. Fields
 * are public; getters and setters cover different subsets, and book_info has neither, so some
 * values are read or written only through the fields. Because it is Serializable, every referenced
 * type (ArtBookInfo, SubscribeArt.SingleInfo, ProducedInfo, ShareInfo, MovieStyleDetail, Tag,
 * UserInfo, Channel, SerialsWorks, Award, SerialLevel) must also be serializable for Java
 * serialization of a MovieSerial to succeed.
 */
package com.evneren.gugu.data.model.movie;

import com.evneren.gugu.data.model.art.ArtBookInfo;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.grade.Award;
import com.evneren.gugu.data.model.subscribe.SubscribeArt;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.SerialLevel;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID, the derived id changes whenever fields change, and copies serialized
 * before the change fail to load.
 */
public class MovieSerial implements Serializable {
    @SerializedName("book_info")
    public ArtBookInfo bookInfo;
    /**
     * cover_data_json and cover_motion_json must arrive as JSON strings; an object or array in
     * their place makes Gson throw.
     */
    @SerializedName("cover_data_json")
    public String coverDataJson;
    @SerializedName("cover_motion_json")
    public String coverMotionJson;
    /**
     * Read-only through the API: getCurUserToken exists but there is no setter.
     */
    @SerializedName("cur_user_token")
    public String curUserToken;
    @SerializedName("desc")
    public String desc;
    /**
     * Nested SubscribeArt.SingleInfo object, null when the key is absent or null.
     */
    @SerializedName("first_single_info")
    public SubscribeArt.SingleInfo firstSingleInfo;
    @SerializedName("group_id")
    public String groupId;
    /**
     * Int flag, 0 when absent; setHasFollow only changes this object's field.
     */
    @SerializedName("has_follow")
    public int hasFollow;
    @SerializedName("is_role_vote")
    public int isRoleVote;
    /**
     * like_num and read_num are ints, so a JSON value above 2147483647 makes Gson fail to parse
     * the serial.
     */
    @SerializedName("like_num")
    public int likeNum;
    @SerializedName("music_url")
    public String musicUrl;
    /**
     * Nested ProducedInfo, null when absent; it has a getter but no setter.
     */
    @SerializedName("produced_info")
    public ProducedInfo producedInfo;
    @SerializedName("read_num")
    public int readNum;
    @SerializedName("role_vote_image")
    public String roleVoteImage;
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    @SerializedName("style_detail")
    public MovieStyleDetail styleDetail;
    /**
     * Gson builds an ArrayList here; an empty JSON array gives an empty list, an absent key gives
     * null.
     */
    @SerializedName("tag_array")
    public List<Tag> tagArray;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;
    @SerializedName("update_url")
    public String updateUrl;
    @SerializedName("user_info")
    public UserInfo userInfo;
    @SerializedName("video_title")
    public String videoTitle;
    @SerializedName("video_url")
    public String videoUrl;
    /**
     * Every field from can_apply down to update_time has a setter but no getter, so readers use
     * the public fields.
     */
    @SerializedName("can_apply")
    public int canApply;
    @SerializedName("channel_list")
    public List<Channel> channelList;
    @SerializedName("comment_num")
    public int commentNum;
    @SerializedName("cooperation_list")
    public List<SerialsWorks> cooperationList;
    /**
     * Times are kept as raw strings; nothing here parses them or checks their format.
     */
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("follow_num")
    public int followNum;
    @SerializedName("gift")
    public Award gift;
    /**
     * Nested SerialLevel object, null when the key is absent.
     */
    @SerializedName("group_level")
    public SerialLevel groupLevel;
    @SerializedName("has_featured")
    public int hasFeatured;
    /**
     * Int, left at 0 when the key is absent.
     */
    @SerializedName("latest_index")
    public int latestIndex;
    @SerializedName("update_time")
    public String updateTime;

    /**
     * Getters return each field unchanged; getTagArray hands out the live list, so edits through
     * it change this serial.
     */
    public String getCoverDataJson() {
        return coverDataJson;
    }

    public String getCoverMotionJson() {
        return coverMotionJson;
    }

    public String getCurUserToken() {
        return curUserToken;
    }

    public String getDesc() {
        return desc;
    }

    public SubscribeArt.SingleInfo getFirstSingleInfo() {
        return firstSingleInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getHasFollow() {
        return hasFollow;
    }

    public int getIsRoleVote() {
        return isRoleVote;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public ProducedInfo getProducedInfo() {
        return producedInfo;
    }

    public int getReadNum() {
        return readNum;
    }

    public String getRoleVoteImage() {
        return roleVoteImage;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public MovieStyleDetail getStyleDetail() {
        return styleDetail;
    }

    public List<Tag> getTagArray() {
        return tagArray;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Setters assign without checks or copies; setTagArray, setChannelList and setCooperationList
     * keep the caller's list, so later edits to it show up here.
     */
    public void setCanApply(int canApply) {
        this.canApply = canApply;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setCooperationList(List<SerialsWorks> cooperationList) {
        this.cooperationList = cooperationList;
    }

    public void setCoverDataJson(String coverDataJson) {
        this.coverDataJson = coverDataJson;
    }

    public void setCoverMotionJson(String coverMotionJson) {
        this.coverMotionJson = coverMotionJson;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFirstSingleInfo(SubscribeArt.SingleInfo firstSingleInfo) {
        this.firstSingleInfo = firstSingleInfo;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setGift(Award gift) {
        this.gift = gift;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupLevel(SerialLevel groupLevel) {
        this.groupLevel = groupLevel;
    }

    public void setHasFeatured(int hasFeatured) {
        this.hasFeatured = hasFeatured;
    }

    public void setHasFollow(int hasFollow) {
        this.hasFollow = hasFollow;
    }

    public void setLatestIndex(int latestIndex) {
        this.latestIndex = latestIndex;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setStyleDetail(MovieStyleDetail styleDetail) {
        this.styleDetail = styleDetail;
    }

    public void setTagArray(List<Tag> tagArray) {
        this.tagArray = tagArray;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The produced (official) serial's extra tab and share page.
     */
    public static class ProducedInfo implements Serializable {
        /**
         * Image strings from the payload, null when their keys are absent.
         */
        @SerializedName("image")
        public String image;
        /**
         * Int flag, 0 when absent or null.
         */
        @SerializedName("is_show_tab")
        public int isShowTab;
        /**
         * share_url and tab_url are stored as given; nothing here checks their form.
         */
        @SerializedName("share_url")
        public String shareUrl;
        @SerializedName("tab_title")
        public String tabTitle;
        @SerializedName("tab_url")
        public String tabUrl;
        @SerializedName("update_icon_image")
        public String updateIconImage;
    }
}
