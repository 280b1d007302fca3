/*
 * Gson model for one creator card. Fields without @SerializedName, such as user_id, is_vip and
 * userLevel, bind only to JSON keys spelled exactly like the field names.
 */
package com.evneren.gugu.data.model.home_friend;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

/**
 * 作为名片接收线的数据
 * 提供原创达人信息
 */
public class HomeFriendInfoModel {

    public String user_id;
    public String avatar;
    public String nickname;

    @SerializedName("identity_desc")
    public String identityDesc;

    @SerializedName("identity_level")
    public int identityLevel;

    public int is_vip;

    /** 用户等级等级 */
    public UserLevel userLevel;

    //原创合作描述
    public String cooperation_desc;
}
