/*
 * One entry on the home screen, filled by Gson from the named keys. type is meant to match
 * TYPE_COURSE or TYPE_DISCUSS, and separate icon URLs serve the enabled and grey states.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;

public class HomeModule {
    public static final int TYPE_COURSE     = 1;// 上课啦入口
    public static final int TYPE_DISCUSS    = 2;// 跟读和对口型入口

    @SerializedName("module_id") public String id;// module_id
    @SerializedName("title") public String name;// 模块名字
    @SerializedName("type") public int type;// 南极模块type
    @SerializedName("icon") public String enabledImage;// icon
    @SerializedName("gray_icon") public String disabledImage;// gray_icon
}
