/*
 * Holds one comic work as the server returns it, filled by Gson and passed whole through Java
 * serialization. It covers identity, group and topic, author details, view and like counters,
 * pricing and purchase flags, reward and question data, gift ranking, vote state and embedded
 * comments. id and comic_id name the same work: each setter writes both, and each getter first
 * runs syncIds so that a value Gson set on only one field shows through both. Several fields also
 * have a second getter (and sometimes a second setter) under a snake_case name that reads or
 * writes the same field.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.custom_shop.CustomShopInfo;
import com.evneren.gugu.data.model.gift.GiftRank;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.data.model.plan.PlanComicInfo;
import com.evneren.gugu.data.model.reward.ComicsReward;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Comics implements Serializable {

    /**
     * A fixed UID of 1 keeps older serialized streams readable while field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    // POJO Fields
    private int id;                         // Comics Id
    /**
     * group_id is a String while topic_id is an int, so callers must not compare the two directly.
     */
    private String group_id;                // Group Id
    private int topic_id;                   // Topic Id
    private boolean isChecked;              // 作品时间轴选中状态
    private String group_name;              // Group Title
    private String title;                   // Comics Title
    private String font_face;               // Comics Title - Typeface
    private String title_image;             // Comics Thumbnail Image
    private String data_json;               // Comics Detail
    private int comments;                   // Comics commented time
    private int views;                      // Comics viewed time
    private int likes;                      // Comics liked time
    /**
     * A plain int status. toString prints it in quotes like a string.
     */
    private int state;
    private String share;                   // 分享内容
    private String author_id;               // Group creator
    private String created;                 // Comics Creation time
    private String last_updated;            // Comics Update time
    private String published;               // 发布时间
    private int comic_id;                   // Comics Id
    private String nickname;                // Author nickname
    private String avatar;                  // Author avatar url
    private String sex;                     // Author setting gender
    private int has_follow;                 // 用户是否关注过该作者
    private int has_like;                   // 用户是否喜欢过这部作品
    private int has_favorite;               // 用户是否收藏过这部作品
    private String tags;                    // 作品tag信息
    private String intro;                   // 作品简介
    private int block_count;                // Auth play => 分镜数量
    /**
     * A String here, while ComicOrderInfo holds group_index as an int.
     */
    private String group_index;             // 组index
    private String body;                    // body
    private int gift_num;                   // gift_num
    private GiftRank gift_rank;             // 打赏排行榜
    private UserLevel userLevel;
    /**
     * Gson maps identity_level to this field. Unannotated fields such as userLevel are matched by
     * their own names.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    @SerializedName("identity_desc")
    private String identityDesc;

    /**
     * Set only by Gson. The class has a getter for customShopInfo but no setter.
     */
    @SerializedName("custom_shop")
    private CustomShopInfo customShopInfo;
    @SerializedName("purchase_type")
    private int purchaseType;
    @SerializedName("has_buy")
    private int hasBuy; // 是否购买作品
    @SerializedName("price_type")
    private int priceType;
    @SerializedName("original_price")
    private int originalPrice;
    @SerializedName("price")
    private int price;
    @SerializedName("discount_type")
    private int discountType;

    @SerializedName("is_vip")
    private int isVip;

    /**
     * The accessors sit above the field they use. Java field order has no effect on Gson matching
     * or on access.
     */
    public int getComicType() {
        return comicType;
    }

    public void setComicType(int comicType) {
        this.comicType = comicType;
    }

    /**
     * getComicType and getComic_type both return this value.
     */
    @SerializedName("comic_type")
    private int comicType;//作品类型:1.免费,2.收费 3.vip

    public String getMotionJson() {
        return motionJson;
    }

    public void setMotionJson(String motionJson) {
        this.motionJson = motionJson;
    }

    /**
     * getMotion_json returns the same field, but only setMotionJson can change it.
     */
    @SerializedName("motion_json")
    private String motionJson;
    //是否允许保存的
    @SerializedName("allow_save")
    private int allowSave;

    public int getAllowSave() {
        return allowSave;
    }

    public void setAllowSave(int allowSave) {
        this.allowSave = allowSave;
    }

    /**
     * getHas_follow_group and setHas_follow_group work on this same field.
     */
    public int getHasFollowGroup() {
        return hasFollowGroup;
    }

    public void setHasFollowGroup(int hasFollowGroup) {
        this.hasFollowGroup = hasFollowGroup;
    }
    @SerializedName("has_follow_group")
    private int hasFollowGroup;//是否关注作品合集

    /**
     * getIs_vip and setIs_vip read and write this same field, so either pair sees the other's
     * writes.
     */
    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public PlanComicInfo getWorkComicInfo() {
        return workComicInfo;
    }

    public void setWorkComicInfo(PlanComicInfo workComicInfo) {
        this.workComicInfo = workComicInfo;
    }

    /**
     * Gson fills this from work_comic_info. getWork_comic_info returns the same reference.
     */
    @SerializedName("work_comic_info")
    private PlanComicInfo workComicInfo;

    // The same values under the names that the H5 reader and the serial list call.
    public PlanComicInfo getWork_comic_info() {
        return workComicInfo;
    }

    /**
     * Writes hasFollowGroup, so it and setHasFollowGroup are interchangeable.
     */
    public int getHas_follow_group() {
        return hasFollowGroup;
    }

    public void setHas_follow_group(int has_follow_group) {
        this.hasFollowGroup = has_follow_group;
    }

    public int getIs_vip() {
        return isVip;
    }

    /**
     * Writes isVip, the same field setIsVip writes.
     */
    public void setIs_vip(int is_vip) {
        this.isVip = is_vip;
    }

    /**
     * A read-only alias of getMotionJson; there is no matching snake_case setter.
     */
    public String getMotion_json() {
        return motionJson;
    }

    /**
     * Aliases getAllowSave. Only setAllowSave changes the value.
     */
    public int getAllow_save() {
        return allowSave;
    }

    public int getComic_type() {
        return comicType;
    }

    /**
     * These two getters alias hasRewardQuestion and rewardQuestionType. Changes go through
     * setHasRewardQuestion and setRewardQuestionType.
     */
    public int getHas_reward_question() {
        return hasRewardQuestion;
    }

    public int getReward_question_type() {
        return rewardQuestionType;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }


    //投稿付费悬赏信息
    private ComicsReward reward;

    //是否有悬赏问答活动
    @SerializedName("has_reward_question")
    private int hasRewardQuestion;
    /**
     * The JSON key is reward_question_type; the field name is camelCase.
     */
    @SerializedName("reward_question_type")
    private int rewardQuestionType;
    /**
     * No annotation, so Gson matches the key reward_question_info by the field name.
     */
    private RewardQuestionInfo reward_question_info;//悬赏问题相关信息


    public ComicsReward getReward() {
        return reward;
    }

    public void setReward(ComicsReward reward) {
        this.reward = reward;
    }

    public int getHasRewardQuestion() {
        return hasRewardQuestion;
    }

    public void setHasRewardQuestion(int hasRewardQuestion) {
        this.hasRewardQuestion = hasRewardQuestion;
    }

    public int getRewardQuestionType() {
        return rewardQuestionType;
    }

    public void setRewardQuestionType(int rewardQuestionType) {
        this.rewardQuestionType = rewardQuestionType;
    }

    public RewardQuestionInfo getReward_question_info() {
        return reward_question_info;
    }

    public void setReward_question_info(RewardQuestionInfo reward_question_info) {
        this.reward_question_info = reward_question_info;
    }


    public GiftRank getGift_rank() {
        return gift_rank;
    }

    public void setGift_rank(GiftRank gift_rank) {
        this.gift_rank = gift_rank;
    }

    /**
     * The key matches the field name. The annotation keeps the mapping if the field is renamed.
     */
    @SerializedName("vote_status")
    private MatchState vote_status;

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public MatchState getVote_status() {
        return vote_status;
    }

    public void setVote_status(MatchState vote_status) {
        this.vote_status = vote_status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The accessor pair is isChecked / setIsChecked, not setChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Calls syncIds before reading, so this can change comic_id or id as a side effect. Example:
     * JSON {"comic_id": 42} leaves id at 0 when Gson fills the field directly; this call copies 42
     * into id and returns 42.
     */
    public int getId() {
        syncIds();
        return id;
    }

    /**
     * Writes both fields, so getComic_id() afterwards returns the same value without relying on
     * syncIds.
     */
    public void setId(int id) {
        this.id = id;
        this.comic_id = id;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFont_face() {
        return font_face;
    }

    public void setFont_face(String font_face) {
        this.font_face = font_face;
    }

    public String getData_json() {
        return data_json;
    }

    public void setData_json(String data_json) {
        this.data_json = data_json;
    }

    public int getComments() {
        return comments;
    }

    /**
     * gift_num counts gifts. gift_rank holds the ranking object, which is filled separately.
     */
    public int getGift_num() {
        return gift_num;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setGift_num(int gift_num) {
        this.gift_num = gift_num;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(String last_updated) {
        this.last_updated = last_updated;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    /**
     * Syncs first, like getId. Example: after Gson sets only id = 7, this copies 7 into comic_id
     * and returns 7.
     */
    public int getComic_id() {
        syncIds();
        return comic_id;
    }

    /**
     * Keeps id in step by writing both fields at once.
     */
    public void setComic_id(int comic_id) {
        this.comic_id = comic_id;
        this.id = comic_id;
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

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getHas_like() {
        return has_like;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    public int getHas_favorite() {
        return has_favorite;
    }

    public void setHas_favorite(int has_favorite) {
        this.has_favorite = has_favorite;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getBlock_count() {
        return block_count;
    }

    public void setBlock_count(int block_count) {
        this.block_count = block_count;
    }

    public String getComic_token() {
        return comic_token;
    }

    public void setComic_token(String comic_token) {
        this.comic_token = comic_token;
    }

    public String getGroup_index() {
        return group_index;
    }

    public void setGroup_index(String group_index) {
        this.group_index = group_index;
    }

    /**
     * allow_edit is a String, not an int flag like the other has_ and allow_ fields, so callers
     * compare it as text.
     */
    public String getAllow_edit() {
        return allow_edit;
    }

    public void setAllow_edit(String allow_edit) {
        this.allow_edit = allow_edit;
    }

    /**
     * These two fields are declared after their accessors; Gson still matches them by name.
     */
    private String comic_token;
    private String allow_edit;      // edit user

    /**
     * No setter exists; only deserialization fills customShopInfo.
     */
    public CustomShopInfo getCustomShopInfo() {
        return customShopInfo;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * hasBuy comes from has_buy, while comicType, priceType and discountType come from their own
     * keys. Nothing here derives one value from another.
     */
    public int getHasBuy() {
        return hasBuy;
    }

    public void setHasBuy(int hasBuy) {
        this.hasBuy = hasBuy;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * price and originalPrice are plain ints copied from JSON. The class computes no discount from
     * them.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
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

    // id and comic_id mirror each other; fill whichever one is still unset
    public void syncIds() {
        if (this.id == 0 && this.comic_id != 0) {
            this.id = this.comic_id;
        }
        else if (this.id != 0 && this.comic_id == 0) {
            this.comic_id = this.id;
        }
    }

    /**
     * Gson fills this list from comment_list. It stays null when the key is absent.
     */
    @SerializedName("comment_list")
    private List<CommentData> comment_list;

    public List<CommentData> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<CommentData> comment_list) {
        this.comment_list = comment_list;
    }

    /**
     * Reads id and comic_id straight from the fields without calling syncIds, so one of them can
     * print as 0 even when the getter would return the other's value. Pricing, reward, level and
     * identity fields are not printed.
     */
    @Override
    public String toString() {
        return "Comics{" +
                "id=" + id +
                ", group_id=" + group_id +
                ", topic_id=" + topic_id +
                ", isChecked=" + isChecked +
                ", group_name='" + group_name + '\'' +
                ", title='" + title + '\'' +
                ", font_face='" + font_face + '\'' +
                ", title_image='" + title_image + '\'' +
                ", data_json='" + data_json + '\'' +
                ", comments=" + comments +
                ", views=" + views +
                ", likes=" + likes +
                ", state='" + state + '\'' +
                ", author_id=" + author_id +
                ", share='" + share + '\'' +
                ", created='" + created + '\'' +
                ", last_updated='" + last_updated + '\'' +
                ", published='" + published + '\'' +
                ", comic_id=" + comic_id +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", has_follow=" + has_follow +
                ", has_like=" + has_like +
                ", has_favorite=" + has_favorite +
                ", sex='" + sex + '\'' +
                ", tags='" + tags + '\'' +
                ", block_count=" + block_count +
                ", comic_token='" + comic_token + '\'' +
                ", group_index='" + group_index + '\'' +
                ", allow_edit='" + allow_edit + '\'' +
                ", body='" + body + '\'' +
                ", comment_list=" + comment_list +
                '}';
    }
}
