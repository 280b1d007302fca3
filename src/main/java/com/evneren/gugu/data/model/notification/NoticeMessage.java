/*
 * Models one message notification as Gson reads it, together with the int codes that give meaning
 * to its fields. status takes STATUS_UNREAD or STATUS_READ, logType takes the LOG_TYPE values, and
 * jumpType takes the JUMP_TYPE values that name the screen a message leads to; jumpId, jumpUrl and
 * the related ids supply its target. LogType and JumpType are source-retention @IntDef
 * annotations: lint checks annotated values at compile time, but the annotations are dropped from
 * the class files. The int fields here carry no such annotation, so nothing checks incoming values
 * at runtime.
 */
package com.evneren.gugu.data.model.notification;

import androidx.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NoticeMessage {

    /**
     * 未读
     */
    public static final int STATUS_UNREAD = 0;
    /**
     * 已读
     */
    public static final int STATUS_READ = 1;
    /**
     * 作品
     */
    public static final int LOG_TYPE_WORK = 1;
    /**
     * 贴子
     */
    public static final int LOG_TYPE_POST = 2;
    /**
     * 关注圈
     */
    public static final int LOG_TYPE_CIRCLE_OF_CONCERN = 3;
    /**
     * 岛
     */
    public static final int LOG_TYPE_ISLAND = 4;

    /** 系统消息类型*/
    @IntDef({LOG_TYPE_NONE, LOG_TYPE_WORK, LOG_TYPE_POST, LOG_TYPE_CIRCLE_OF_CONCERN, LOG_TYPE_ISLAND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogType {}
    /**
     * It is declared after the LogType annotation that names it. This still compiles, because the
     * annotation needs only a constant value, not textual order.
     */
    public static final int LOG_TYPE_NONE = 0;


    /**
     * JUMP_TYPE_NONE, which is 0, marks a message with no jump target. The codes then run from 1
     * to 36 without gaps, and any new code must also be added to the JumpType list for lint to
     * accept it.
     */
    public static final int JUMP_TYPE_NONE = 0;
    public static final int JUMP_TYPE_COMIC_SINGLE_COMMENT = 1;
    public static final int JUMP_TYPE_PLAYS_SINGLE_COMMENT = 2;
    public static final int JUMP_TYPE_PLAYS_SERIAL_COMMENT = 3;
    public static final int JUMP_TYPE_MOVIE_SINGLE_COMMENT = 4;
    public static final int JUMP_TYPE_POST_DETAIL = 5;
    public static final int JUMP_TYPE_POST_COMMENT = 6;
    public static final int JUMP_TYPE_CIRCLE_OF_CONCERN_DETAIL = 7;
    public static final int JUMP_TYPE_CIRCLE_OF_CONCERN_COMMENT = 8;
    public static final int JUMP_TYPE_ISLAND_MOOD = 9;
    public static final int JUMP_TYPE_ISLAND_FM = 10;
    public static final int JUMP_TYPE_ISLAND_LETTER = 11;
    public static final int JUMP_TYPE_NEWS_COMMENT = 12;
    public static final int JUMP_TYPE_REWARD_ANSWER = 13;
    public static final int JUMP_TYPE_REWARD_ANSWER_MY = 14;
    /** 跳转到单集作品详情（漫画单集） */
    public static final int JUMP_TYPE_COMIC_SINGLE_DETAIL = 15;
    /** 跳转到单集作品详情（剧本单集） */
    public static final int JUMP_TYPE_PLAYS_SINGLE_DETAIL = 16;
    /** 跳转到单集作品详情（视频单集） */
    public static final int JUMP_TYPE_MOVIE_SINGLE_DETAIL = 17;
    /** 跳转到话题详情 */
    public static final int JUMP_TYPE_TOPIC_DETAIL = 18;
    /** 跳转到栏目详情 */
    public static final int JUMP_TYPE_CHANNEL_DETAIL = 19;
    /** 跳转到投稿详情 */
    public static final int JUMP_TYPE_CHANNEL_CONTRIBUTE = 20;
    /** 跳转到年级任务 */
    public static final int JUMP_TYPE_COMIC_GRADE_TASK = 21;
    /** 跳转到年级任务 */
    public static final int JUMP_TYPE_PLAYS_GRADE_TASK = 22;
    /** 跳转到年级任务 */
    public static final int JUMP_TYPE_MOVIE_GRADE_TASK = 23;
    /** 跳转到我的作品 */
    public static final int JUMP_TYPE_MY_WORK = 24;
    /** 跳转到漫画系列作品界面 */
    public static final int JUMP_TYPE_COMIC_SERIAL_DETAIL = 25;
    /** 跳转到剧本系列作品界面 */
    public static final int JUMP_TYPE_PLAYS_SERIAL_DETAIL = 26;
    /** 跳转到影片系列作品界面 */
    public static final int JUMP_TYPE_MOVIE_SERIAL_DETAIL = 27;
    /** 跳转到厨漫要素作品界面 */
    public static final int JUMP_TYPE_CHUMAN_PRODUCT = 28;
    /** 跳转到官方栏目频道 */
    public static final int JUMP_TYPE_OFFICIAL_CHANNEL_DETAIL = 29;
    /** 跳转到官方专题详情 */
    public static final int JUMP_TYPE_OFFICIAL_TOPIC_DETAIL = 30;
    /** 跳转到礼物列表 */
    public static final int JUMP_TYPE_GIFT_LIST = 31;
    /** 跳转到官方推荐 */
    public static final int JUMP_TYPE_ADVICE_COMMENT_BOUTIQUE = 32;
    /** 跳转到官方栏目频道购买金币界面 */
    public static final int JUMP_TYPE_CHANNEL_GREMS_GOLD = 33;
    /** 跳转啊咕币余额界面 */
    public static final int JUMP_TYPE_CHANNEL_COINS = 34;
    /** 邀请消息界面 */
    public static final int JUMP_TYPE_INVITE_MESSAGE = 35;
    /** 点击跳转到评论回复界面 */
    public static final int JUMP_TYPE_COMIC_COMMENT_REWARD = 36;

    /**
     * 系统消息跳转类型
     */
    @IntDef({JUMP_TYPE_COMIC_SINGLE_COMMENT, JUMP_TYPE_PLAYS_SINGLE_COMMENT
            , JUMP_TYPE_PLAYS_SERIAL_COMMENT, JUMP_TYPE_MOVIE_SINGLE_COMMENT
            , JUMP_TYPE_POST_DETAIL, JUMP_TYPE_POST_COMMENT
            , JUMP_TYPE_CIRCLE_OF_CONCERN_DETAIL, JUMP_TYPE_CIRCLE_OF_CONCERN_COMMENT
            , JUMP_TYPE_ISLAND_MOOD, JUMP_TYPE_ISLAND_FM
            , JUMP_TYPE_ISLAND_LETTER, JUMP_TYPE_NEWS_COMMENT
            , JUMP_TYPE_REWARD_ANSWER, JUMP_TYPE_REWARD_ANSWER_MY
            , JUMP_TYPE_COMIC_SINGLE_DETAIL, JUMP_TYPE_PLAYS_SINGLE_DETAIL
            , JUMP_TYPE_MOVIE_SINGLE_DETAIL, JUMP_TYPE_TOPIC_DETAIL
            , JUMP_TYPE_CHANNEL_DETAIL, JUMP_TYPE_CHANNEL_CONTRIBUTE
            , JUMP_TYPE_COMIC_GRADE_TASK, JUMP_TYPE_PLAYS_GRADE_TASK
            , JUMP_TYPE_MOVIE_GRADE_TASK, JUMP_TYPE_MY_WORK
            , JUMP_TYPE_COMIC_SERIAL_DETAIL, JUMP_TYPE_PLAYS_SERIAL_DETAIL
            , JUMP_TYPE_MOVIE_SERIAL_DETAIL,JUMP_TYPE_CHUMAN_PRODUCT
            , JUMP_TYPE_OFFICIAL_CHANNEL_DETAIL, JUMP_TYPE_OFFICIAL_TOPIC_DETAIL
            , JUMP_TYPE_GIFT_LIST, JUMP_TYPE_ADVICE_COMMENT_BOUTIQUE
            , JUMP_TYPE_CHANNEL_GREMS_GOLD, JUMP_TYPE_CHANNEL_COINS
            , JUMP_TYPE_INVITE_MESSAGE, JUMP_TYPE_COMIC_COMMENT_REWARD
            , JUMP_TYPE_NONE})

    @Retention(RetentionPolicy.SOURCE)
    public @interface JumpType {}

    /**
     * The fields below map server keys to Java names. When a key is absent, status, jumpType and
     * logType stay 0, which reads as STATUS_UNREAD, JUMP_TYPE_NONE and LOG_TYPE_NONE.
     */
    @SerializedName("id")
    public String id;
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
     * Here unread is 0 and read is 1, the reverse of Notification's status codes, so the two
     * classes' constants must not be mixed.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("title")
    public String title;
    @SerializedName("jump_id")
    public String jumpId;
    @SerializedName("jump_type")
    public int jumpType;
    @SerializedName("log_type")
    public int logType;
    /**
     * The time is kept in the server's text form and is not parsed into a date here.
     */
    @SerializedName("created")
    public String createdTime;
    @SerializedName("relation_img")
    public String relationImage;
    /**
     * needGrade is an int, so a missing key gives 0.
     */
    @SerializedName("need_grade")
    public int needGrade;
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("reward_question_id")
    public String rewardQuestionId;
    @SerializedName("reply_to")
    public String replyToId;
    @SerializedName("user_id")
    public String userId;
    /**
     * identityLevel and identityDesc arrive together. The level is numeric and the description is
     * text, and either may be absent independently.
     */
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("identity_desc")
    public String identityDesc;
}
