/*
 * A course as read by Gson: cover URLs for the enabled and grey states, a free or paid type, and a
 * price given as a currency kind plus an amount. type pairs with TYPE_FREE/TYPE_PAY and
 * currencyType with TYPE_CURRENCY_DIAMOND/TYPE_CURRENCY_COIN. Both pairs reuse the values 1 and 2,
 * so each field must be checked only against its own constants.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;

/**
 * 课程信息实体类
 */

public class CourseInfo {
    public static final int TYPE_FREE = 1; // 免费课程
    public static final int TYPE_PAY = 2; // 收费课程

    public static final int TYPE_CURRENCY_DIAMOND = 1; // 货币类型：钻石
    public static final int TYPE_CURRENCY_COIN = 2; // 货币类型：金币

    // 例：<course_id>1982</course_id>
    @SerializedName("course_id")
    public String id;
    // 例：<title>表演</title>
    @SerializedName("title")
    public String title;
    @SerializedName("icon")
    public String enabledCoverUrl;
    @SerializedName("gray_icon")
    public String disabledCoverUrl;
    // 例：<type>1</type>
    @SerializedName("type")
    public int type;
    // 例：<allow_study>1</allow_study>
    @SerializedName("allow_study")
    public int canJoin;
    // 例：<has_purchased>1</has_purchased>
    @SerializedName("has_purchased")
    public int hasPurchased;
    // 例：<price_type>1</price_type>
    @SerializedName("price_type")
    public int currencyType;
    // 例：<price>188</price>
    @SerializedName("price")
    public int currencyCount;

    /**
     * Has no SerializedName, so Gson only sets it if the JSON carries a key literally named
     * bgColor. Otherwise it keeps opaque white, ARGB 0xFFFFFFFF.
     */
    public int bgColor = 0xFFFFFFFF; //！！！这个字段不是接口要求的字段！！！
}
