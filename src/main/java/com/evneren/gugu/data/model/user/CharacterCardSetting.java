/*
 * Card settings for a user as Gson reads them, with three int flags and a nested RoleCardInfo
 * under "setting_info".
 */
package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.character.RoleCardInfo;

import java.io.Serializable;

public class CharacterCardSetting implements Serializable{

    private static final long serialVersionUID = -2885230659148767535L;

    /**
     * has_setting : 1
     * is_setting : 1
     * is_alert : 2
     * setting_info : {"space_x":"","space_y":"","material":"1-4.21","character_type":1}
     */

    @SerializedName("has_setting")
    public int hasCharacter;

    /**
     * 是否展示卡牌 1：是，2：否
     */
    @SerializedName("is_setting")
    public int isShowCard;

    /**
     * 是否展示弹窗 1：是，2：否
     */
    @SerializedName("is_alert")
    public int shouldShowDialog;

    /**
     * Java serialization of this class fails with NotSerializableException unless RoleCardInfo is
     * Serializable too.
     */
    @SerializedName("setting_info")
    public RoleCardInfo cardInfo;
}
