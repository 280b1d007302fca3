/*
 * One item in a list, filled by Gson. type is meant to be compared with the TYPE_ constants, where
 * 0 is TYPE_INVALID. cover holds the title image data as a QuestionImage, and owner holds the
 * creating user.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.assessment.QuestionImage;
import com.evneren.gugu.data.model.cooperation.UserInfo;

/**
 * 跟读和对口型实体类
 */

public class DiscussInfo {
    public static final int TYPE_INVALID = 0;
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_LINK = 2;
    public static final int TYPE_COMIC = 3;
    public static final int TYPE_DISCUSS = 4;

    // 例：<obj_id>10</obj_id>
    @SerializedName("obj_id")
    public String id;
    // 例：<obj_type>1</obj_type>
    @SerializedName("obj_type")
    public int type;
    // 例：<desc>标题NO.1</desc>
    @SerializedName("desc")
    public String desc;
    // 例：<title_image>
    //      <max_width>300</max_width>
    //      <max_height>200</max_height>
    //     </title_image>
    @SerializedName("title_image")
    public QuestionImage cover;
    // 例：<format_id>1</format_id>
    @SerializedName("format_id")
    public String pageId;
    // 例：<obj_url></obj_url>
    @SerializedName("obj_url")
    public String url;

    /**
     * Read from the nested user_info object. It stays null when that key is absent, since Gson
     * leaves unmatched fields at their defaults.
     */
    @SerializedName("user_info")
    public UserInfo owner;// 创建者
}
