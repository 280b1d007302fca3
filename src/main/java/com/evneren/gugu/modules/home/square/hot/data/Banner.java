/*
 * Gson model for one banner entry: annotated fields map to the JSON keys named in @SerializedName,
 * and the int constants are values the type key, read into linkType, can hold.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
public class Banner {

    /**
     * Some constants share a value (7, 8 and 9 each appear twice), so linkType alone cannot tell
     * those pairs apart and a switch can list only one of each pair as a case.
     */
    public static final int LINK_TYPE_WEB_MATCH = 12;//Banner状态，web活动页面Banner

    //题目新闻
    public static final int LINK_TYPE_NEWS = 1;
    //可跳转链接
    public static final int LINK_TYPE_LINK = 2;
    //帧动画
    public static final int LINK_TYPE_COMIC = 3;
    //电影
    public static final int LINK_TYPE_DRAMA = 4;
    //悬赏
    public static final int LINK_TYPE_REWARD = 5;
    //比赛
    public static final int LINK_TYPE_MATCH = 6;
    // 脑洞
    public static final int LINK_TYPE_BRAIN = 7;
    //帖子
    public static final int LINK_TYPE_POST = 8;
    //活动
    public static final int LINK_TYPE_EVENT = 7;
    //新FM单集
    public static final int LINK_TYPE_NEW_MOVIE_SINGLE = 9;
    //新影视连续剧
    public static final int LINK_TYPE_NEW_MOVIE_SERIAL = 8;
    //寄语 Letter
    public static final int LINK_TYPE_LETTER = 10;
    //音乐剧
    public static final int LINK_TYPE_FM = 9;

    @SerializedName("banner_id")
    public String id;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("type")
    public int linkType;
    @SerializedName("link_url")
    public String webUrl;
    @SerializedName("title_image")
    public String image;
    // 图片标题
    public String title;
    // 目标Id
    @SerializedName("target_id")
    public String targetId;
    // 显示状态
    public int status;
    @SerializedName("subject_id")
    public String subjectId;
    /**
     * A nested object, left null when the JSON has no match_info key; its own status is separate
     * from the banner's status.
     */
    @SerializedName("match_info")
    public Match matchInfo;

    /**
     * SOURCE retention means the annotation is dropped by the compiler and does not exist at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkType {}

    public static class Match {
        @SerializedName("time_diff")
        public int deltaTime;
        @SerializedName("group_num")
        public int memberCount;
        public int status;
    }

}
