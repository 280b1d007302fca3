/*
 * Models one system notification as Gson reads it. The NOTICE_SP_TYPE constants give the codes for
 * subType, read from sp_type, which tell what kind of notice it is. Here status uses 1 for unread
 * and 0 for read, the reverse of NoticeMessage. Optional ids such as dramaId, newsId, weiboId,
 * workId and comicId are set only when the server sends their keys, and stay null otherwise.
 */
package com.evneren.gugu.data.model.notification;

import com.google.gson.annotations.SerializedName;

public class Notification {

    /**
     * 未读
     */
    public static final int STATUS_UNREAD = 1;
    /**
     * 已读
     */
    public static final int STATUS_READ = 0;

    /**
     * 快报
     */
    public static final int NOTICE_SP_TYPE_NEWS = 1;

    /** 默认类型 */
    public static final int NOTICE_SP_TYPE_DEFAULT = 0;
    /** 商城 */
    public static final int NOTICE_SP_TYPE_SHOP = 2;
    /** 话题 */
    public static final int NOTICE_SP_TYPE_TOPIC = 3;
    /** 云展厅作品相关 */
    public static final int NOTICE_SP_TYPE_CLOUD_SHOP = 4;
    /** 云展厅DIY */
    public static final int NOTICE_SP_TYPE_CLOUD_SHOP_DIY = 5;
    /** 获得奖章 */
    public static final int NOTICE_SP_TYPE_MEDAL = 6;
    /** vip状态中心 */
    public static final int NOTICE_SP_TYPE_VIP_CENTER = 7;
    /** 悬赏状态进展中 */
    public static final int NOTICE_SP_TYPE_REWARD_STATUS_ING = 8;
    /** 悬赏状态，提交作品后无人认可 */
    public static final int NOTICE_SP_TYPE_REWARD_STATUS_OVER_NO_REPLY = 9;
    /** 悬赏自动采纳 */
    public static final int NOTICE_SP_TYPE_REWARD_STATUS_OVER_AUTO = 10;
    /** 微博号退款 */
    public static final int NOTICE_SP_TYPE_WEIBO_HORN_REFUND = 11;
    /** 任务奖励 */
    public static final int NOTICE_SP_TYPE_TRIBE_12 = 12;
    /** 完成作品发布，提醒撰写结尾 */
    public static final int NOTICE_SP_TYPE_TRIBE_13 = 13;
    /** 获得下一个VIP进度 */
    public static final int NOTICE_SP_TYPE_PRESTIGE_PROGRESS_14 = 14;
    /** 加入部落，发送多条求扶持广播，可领取VIP */
    public static final int NOTICE_SP_TYPE_PRESTIGE_PROGRESS_15 = 15;
    /** 分享者的作品下线，分享者的声望系统状态重置 */
    public static final int NOTICE_SP_TYPE_PRESTIGE_PROGRESS_16 = 16;
    /** 系列作品分享，作品上传/更新系统提示 */
    public static final int NOTICE_SP_TYPE_SERIALIZE_DETAILS = 17;
    /** VIP 到期提醒 */
    public static final int NOTICE_SP_TYPE_VIP_OVERDUE = 18;
    /** VIP 主页 */
    public static final int NOTICE_SP_TYPE_VIP_HOME = 19;
    /** 用户被禁言 */
    public static final int NOTICE_SP_TYPE_USER_SHUTUP = 20;
    /** 用户被封号 */
    public static final int NOTICE_SP_TYPE_USER_BLOCKED = 21;
    /** 用户申诉成功 */
    public static final int NOTICE_SP_TYPE_USER_APPEAL_SUCCEED = 22;
    /** 用户申诉失败 */
    public static final int NOTICE_SP_TYPE_USER_APPEAL_FAIL = 23;
    /** X系作品被下架 */
    public static final int NOTICE_SP_TYPE_COMIC_X_BLOCKED = 24;
    /** 漫画作品被驳回 */
    public static final int NOTICE_SP_TYPE_COMIC_BLOCKED = 25;
    /** X系作品被下架 */
    public static final int NOTICE_SP_TYPE_PLAYS_X_BLOCKED = 26;
    /** 剧本作品被驳回 */
    public static final int NOTICE_SP_TYPE_PLAYS_BLOCKED = 27;
    /** 发布的内容被删除 */
    public static final int NOTICE_SP_TYPE_CONTENT_BE_DELETED = 28;
    /** 发布的X系内容被删除 */
    public static final int NOTICE_SP_TYPE_STORY_X_BE_BLOCKED = 29;
    /** 心情被删除 */
    public static final int NOTICE_SP_TYPE_MOOD_BE_DELETED = 30;
    /** 梦想岛被屏蔽 */
    public static final int NOTICE_SP_TYPE_DREAM_ISLAND_BE_BLOCKED = 31;
    /** 提现错误 */
    public static final int NOTICE_SP_TYPE_WITHDRAW_ERROR = 44;
    /** 影片系列 */
    public static final int NOTICE_SP_TYPE_MOVIE_SERIALS = 45;
    /** 影片单集 */
    public static final int NOTICE_SP_TYPE_MOVIE_SINGLE = 46;
    /** 原创星君赛 */
    public static final int NOTICE_SP_TYPE_YYS_COMPETITION = 47;
    /** 贴子 */
    public static final int NOTICE_SP_TYPE_POST = 48;
    /** 直播数据审核失败 */
    public static final int NOTICE_SP_TYPE_LIVE_AUDITING_FAIL = 50;
    /** 直播数据审核提交 */
    public static final int NOTICE_SP_TYPE_LIVE_AUDITING_SUBMIT = 49;


    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("relation_id")
    public String relationId;
    @SerializedName("sender_id")
    public String senderId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
    /**
     * A missing status key leaves 0, which in this class means STATUS_READ.
     */
    @SerializedName("status")
    public int status;
    /**
     * type is stored separately from subType. The NOTICE_SP_TYPE codes apply to subType, not to
     * this field.
     */
    @SerializedName("type")
    public int type;
    /**
     * Defined codes run from 0 to 31 and from 44 to 50, with 49 declared after 50. Values from 32
     * to 43 match no constant.
     */
    @SerializedName("sp_type")
    public int subType;
    @SerializedName("created")
    public String createdTime;
    @SerializedName("relation_img")
    public String imgUrl;
    @SerializedName("drama_id")
    public String dramaId;
    /**
     * The key drama_group_id lands in dramaSerialId, so search by the key when tracing a payload.
     */
    @SerializedName("drama_group_id")
    public String dramaSerialId;
    @SerializedName("need_grade")
    public int needGrade;
    @SerializedName("news_id")
    public String newsId;
    @SerializedName("data")
    public String data; // 声望提示
    @SerializedName("reward_question_id")
    public String rewardQuestionId;
    @SerializedName("reply_to")
    public String replyToId;
    /**
     * A missing key leaves 0, which the listed codes read as not yet appealed.
     */
    @SerializedName("appeal_status")// 申诉状态  0未申诉 1 申诉中 2 申诉成功  3申诉失败
    public int appealStatus;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("identity_desc")
    public String identityDesc;
    @SerializedName("weibo_id")
    public String weiboId;
    @SerializedName("work_id")
    public String workId;// 作品id
    @SerializedName("comic_id")
    public String comicId;// 漫画系列id
}
