/*
 * Pairs an int alert_status with a long last_update_time; both stay zero when their keys are
 * absent.
 */
package com.evneren.gugu.data.model.home.alert;

import com.google.gson.annotations.SerializedName;

public class HomePageAlertStatus {
    @SerializedName("alert_status")
    public int alertStatus;
    @SerializedName("last_update_time")
    public long lastUpdateTime;
}
