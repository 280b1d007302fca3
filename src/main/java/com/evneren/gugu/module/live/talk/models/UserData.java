/*
 * Mutable user profile fields. The two identity fields carry Gson serialized names, and
 * dynamicBgUrl is marked nullable.
 */
package com.evneren.gugu.module.live.talk.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserData {
    public String nickname;
    public int sex;
    public int age;
    public int iSex;
    public String avatar;
    public List<String> tags;
    public boolean iHaveCard;
    public boolean isAnonymous;
    // 认证名称
    @SerializedName("identity_desc")
    public String identityDesc;
    // 认证类型
    @SerializedName("identity_level")
    public int identityLevel;

    @Nullable
    public String dynamicBgUrl;
}
