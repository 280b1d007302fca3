/*
 * Gson-mapped phone-binding status whose public fields take their JSON keys from SerializedName.
 * Any field missing from the JSON keeps its default: 0 for the ints, which matches neither code 1
 * nor 2, and null for phoneNumber.
 */
package com.evneren.gugu.common.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class BindPhoneInfo {

    /**
     * 用户是否绑定手机号(1：已绑定，2：未绑定)
     */
    @SerializedName("bind_status")
    public int hasBind;

    /**
     * 是否开启绑定手机号码用户领取升级奖励功能(1：不开启，2：开启)
     */
    @SerializedName("bind_phone_action")
    public int enable;

    /**
     * 奖励类型(1：VIP卡，2：钻石) 只有当bind_phone_action为1时候才有此字段
     */
    @SerializedName("reward_type")
    public int rewardType;
    /**
     * 奖励数量 只有当bind_phone_action为1时候才有此字段
     */
    @SerializedName("reward_num")
    public int rewardNum;
    /**
     * 经过定的手机号 只有当bind_status为1时候才有此字段
     */
    @Nullable
    @SerializedName("phone_num")
    public String phoneNumber;
    /**
     * 是否显示绑定手机号码成功弹框的标识(1：不显示，2：显示) 只有当bind_status为1时候才有此字段
     */
    @SerializedName("reward_status")
    public int showReward;

}
