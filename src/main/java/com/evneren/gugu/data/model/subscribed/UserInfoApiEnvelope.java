/*
 * Gson wrapper whose only content is a cooperation-package UserInfo under the key "user".
 */
package com.evneren.gugu.data.model.subscribed;

import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.google.gson.annotations.SerializedName;

public class UserInfoApiEnvelope {
    @SerializedName("user")
    public UserInfo user;
}
