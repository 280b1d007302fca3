/*
 * Models one entry in a following-circle feed. Gson fills private fields from server keys, and
 * each field has a plain getter and setter. Two separate codes classify an entry. type is the
 * server content code, where comment codes are 100 plus the matching content code. itemType is a
 * local row kind that defaults to normal and is checked by isNewRecommendItem. getTypeString turns
 * type into a readable label with the code appended. The source-type constants use a parallel
 * numbering, with post-source codes in the 200 range.
 */
package com.evneren.gugu.data.model.subscribed;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.reward.ComicsReward;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.ShareObj;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <p>
 * "type": 1, // 1创建单篇 2作品更新 3帖子 4悬赏
 * 0表示状态不对，删除、不可见、审核中、举报、审核失败
 */
public class CircleOfConcern {
    /**
     * CLASS retention means only lint and compile tooling check this annotation. At runtime
     * setItemType stores whatever int it is given.
     */
    @Retention(RetentionPolicy.CLASS)
    @IntDef({ITEM_TYPE_NORMAL, ITEM_TYPE_RECOMMEND, ITEM_TYPE_RECOMMEND_USER, ITEM_TYPE_RECOMMEND_ANCHOR})
    public @interface ItemType {
    }


    /**
     * Values for itemType, a separate axis from the server's type field. Only 2 and 3 count as new
     * recommendation items.
     */
    public static final int ITEM_TYPE_NORMAL = 0;//普通item
    public static final int ITEM_TYPE_RECOMMEND = 1;//推荐内容模块
    public static final int ITEM_TYPE_RECOMMEND_USER = 2;//推荐用户
    public static final int ITEM_TYPE_RECOMMEND_ANCHOR = 3;//直播推荐（用户）


    /**
     * A sentinel outside every server code. getTypeString labels it as unknown.
     */
    public static final int TYPE_NONE = -10;
    /**
     * Content codes from 1 to 11; 9 has no constant here.
     */
    public static final int TYPE_CREATE_SINGLE_WORK = 1;
    public static final int TYPE_UPADTE_SERIALIZE = 2;
    public static final int TYPE_POST = 3;
    public static final int TYPE_REWARD = 4;
    public static final int TYPE_ISLAND_LETTER = 5;
    public static final int TYPE_ISLAND_FM = 6;
    public static final int TYPE_CONCERN_DYNAMIC = 7;//关注动态（动态中的动态）
    public static final int TYPE_DISCUSS_VIDEO = 8;
    public static final int TYPE_LIVE = 10;//直播
    public static final int TYPE_LINK = 11;
    /**
     * Each comment code is 100 plus its content code. For example, TYPE_COMMENT_POST 103 = 100 +
     * TYPE_POST 3, and TYPE_CONCERN_COMMENT 107 pairs with TYPE_CONCERN_DYNAMIC 7.
     */
    public static final int TYPE_COMMENT_SINGLE_WORK = 101;
    public static final int TYPE_COMMENT_SERIALIZE_WORK = 102;
    public static final int TYPE_COMMENT_POST = 103;
    public static final int TYPE_COMMENT_REWARD = 104;
    public static final int TYPE_COMMENT_ISLAND_LETTER = 105;
    public static final int TYPE_COMMENT_ISLAND_FM = 106;
    public static final int TYPE_CONCERN_COMMENT = 107;//关注动态（动态中的评论）
    public static final int TYPE_COMMENT_DISCUSS_VIDEO = 108;


    /**
     * Source codes 1 to 7, numbered to match the content codes of the same name.
     */
    public static final int SOURCE_TYPE_CREATE_SINGLE_WORK = 1;
    public static final int SOURCE_TYPE_UPADTE_SERIALIZE = 2;
    public static final int SOURCE_TYPE_POST = 3;
    public static final int SOURCE_TYPE_REWARD = 4;
    public static final int SOURCE_TYPE_ISLAND_LETTER = 5;
    public static final int SOURCE_TYPE_ISLAND_FM = 6;
    public static final int SOURCE_TYPE_CONCERN_COMMENT = 7;


    public static final int SOURCE_TYPE_SCHOOL_COMMENT = 8;
    public static final int SOURCE_TYPE_SCHOOL = 208;

    /**
     * Post-source codes are 200 plus a base code. For example, 203 = 200 + SOURCE_TYPE_POST 3 and
     * 206 = 200 + SOURCE_TYPE_ISLAND_FM 6, in the same way that SOURCE_TYPE_SCHOOL 208 sits 200
     * above SOURCE_TYPE_SCHOOL_COMMENT 8.
     */
    public static final int SOURCE_TYPE_POST_SOURCE_POST_BAR = 203;
    public static final int SOURCE_TYPE_POST_SOURCE_REWARD = 204;
    public static final int SOURCE_TYPE_POST_SOURCE_ISLAND_LETTER = 205;
    public static final int SOURCE_TYPE_POST_SOURCE_ISLAND_FM = 206;


    /**
     * Server flag kept as an int, not a boolean; has_like and has_action are handled the same way.
     */
    @SerializedName("is_recommend")
    private int is_recommend;
    @SerializedName("recommend_desc")
    private String recommend_desc;
    @SerializedName("recommend_icon")
    private String recommend_icon;
    @SerializedName("status")
    private int status;
    @SerializedName("log_id")
    private String log_id;
    /**
     * Server content code, expected to be one of the TYPE_ constants. getTypeString switches on
     * it.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("sp_type")
    private int sp_type;
    @SerializedName("publish_time")
    private String publish_time;
    @SerializedName("user_info")
    private User user_info;
    @SerializedName("comment_num")
    private int comment_num;
    @SerializedName("like_num")
    private int like_num;
    @SerializedName("has_like")
    private int has_like;
    @SerializedName("tag")
    private int tag;
    /**
     * The extend_info object is always parsed as ComicsReward, whatever the entry's type.
     */
    @SerializedName("extend_info")
    private ComicsReward extend_info;
    @SerializedName("source")
    private CircleOfConcernSource source;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("jump_url")
    private String jump_url;
    @SerializedName("comment_jump_url")
    private String comment_jump_url;
    @SerializedName("img_obj_list")
    private List<ImgObj> img_obj_list;
    @SerializedName("video_obj")
    private SquarePostVideoInfo video_obj;
    /**
     * Comment previews attached to the entry; the getter returns this same list instance.
     */
    @SerializedName("comments")
    private List<CircleOfConcernComment> comments;
    @SerializedName("share_obj")
    private ShareObj share_obj;
    @SerializedName("target_id")
    private String target_id;
    @SerializedName("has_action")
    private int has_action;
    @SerializedName("post_id")
    private String postId;
    @SerializedName("recommend_reason")
    private String recommend_reason;

    /**
     * Public, unlike the other mapped fields, and read directly because it has no getter or
     * setter.
     */
    @SerializedName("has_follow")
    public int hasFollow;

    /**
     * Has no SerializedName annotation and starts at ITEM_TYPE_NORMAL, 0. Callers change it
     * through setItemType.
     */
    @ItemType
    private int itemType = 0;

    /**
     * Builds a label followed by a space and the numeric code. For example, type 103 gives "帖子评论
     * 103". The switch has 14 cases covering codes 1 to 7 and 101 to 107. Codes such as 8, 10, 11,
     * 108 and TYPE_NONE fall to the default and give "未知类型 " followed by the code.
     */
    public String getTypeString() {
        switch (type) {
            case TYPE_CREATE_SINGLE_WORK:
                return "创建单篇 " + type;
            case TYPE_COMMENT_SINGLE_WORK:
                return "单篇评论 " + type;
            case TYPE_UPADTE_SERIALIZE:
                return "更新连载 " + type;
            case TYPE_COMMENT_SERIALIZE_WORK:
                return "连载评论 " + type;
            case TYPE_POST:
                return "帖子 " + type;
            case TYPE_COMMENT_POST:
                return "帖子评论 " + type;
            case TYPE_REWARD:
                return "悬赏 " + type;
            case TYPE_COMMENT_REWARD:
                return "悬赏评论 " + type;
            case TYPE_ISLAND_LETTER:
                return "梦映岛心情故事 " + type;
            case TYPE_COMMENT_ISLAND_LETTER:
                return "梦映岛心情故事评论 " + type;
            case TYPE_ISLAND_FM:
                return "梦映岛FM " + type;
            case TYPE_COMMENT_ISLAND_FM:
                return "FM评论 " + type;
            case TYPE_CONCERN_DYNAMIC:
                return "关注圈的动态 " + type;
            case TYPE_CONCERN_COMMENT:
                return "关注圈动态的评论 " + type;
            default:
                return "未知类型 " + type;
        }
    }

    /**
     * Getters return the stored references, so changing a returned object or list changes this
     * entry too. Setters replace the reference without copying.
     */
    public SquarePostVideoInfo getVideo_obj() {
        return video_obj;
    }

    public void setVideo_obj(SquarePostVideoInfo video_obj) {
        this.video_obj = video_obj;
    }

    public List<CircleOfConcernComment> getComments() {
        return comments;
    }

    public void setComments(List<CircleOfConcernComment> comments) {
        this.comments = comments;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public ShareObj getShare_obj() {
        return share_obj;
    }

    public void setShare_obj(ShareObj share_obj) {
        this.share_obj = share_obj;
    }

    /**
     * Returns the stored image list itself, not a copy, and null if the key was absent.
     */
    public List<ImgObj> getImg_obj_list() {
        return img_obj_list;
    }

    public void setImg_obj_list(List<ImgObj> img_obj_list) {
        this.img_obj_list = img_obj_list;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSp_type() {
        return sp_type;
    }

    public void setSp_type(int sp_type) {
        this.sp_type = sp_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getComment_jump_url() {
        return comment_jump_url;
    }

    public void setComment_jump_url(String comment_jump_url) {
        this.comment_jump_url = comment_jump_url;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getHas_like() {
        return has_like;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public ComicsReward getExtend_info() {
        return extend_info;
    }

    public void setExtend_info(ComicsReward extend_info) {
        this.extend_info = extend_info;
    }

    public CircleOfConcernSource getSource() {
        return source;
    }

    public void setSource(CircleOfConcernSource source) {
        this.source = source;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getRecommend_desc() {
        return recommend_desc;
    }

    public void setRecommend_desc(String recommend_desc) {
        this.recommend_desc = recommend_desc;
    }

    public String getRecommend_icon() {
        return recommend_icon;
    }

    public void setRecommend_icon(String recommend_icon) {
        this.recommend_icon = recommend_icon;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(@ItemType int itemType) {
        this.itemType = itemType;
    }

    public int getHas_action() {
        return has_action;
    }

    public void setHas_action(int has_action) {
        this.has_action = has_action;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    /**
     * True only for ITEM_TYPE_RECOMMEND_USER 2 and ITEM_TYPE_RECOMMEND_ANCHOR 3. For example,
     * ITEM_TYPE_RECOMMEND 1 and the default 0 both give false.
     */
    public boolean isNewRecommendItem() {
        return itemType == ITEM_TYPE_RECOMMEND_USER || itemType == ITEM_TYPE_RECOMMEND_ANCHOR;
    }
}
