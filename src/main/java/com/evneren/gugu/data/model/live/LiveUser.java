/*
 * User with a fan group name and level added. isAnchor binds only to a key named isAnchor and
 * otherwise starts false.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.User;

public class LiveUser extends User {

    /**
     * 粉丝团名称
     */
    @SerializedName("fan_title")
    public String fanName;
    /**
     * 粉丝团等级
     */
    @SerializedName("fan_level")
    public int fanLevel;

    public boolean isAnchor = false;


}
