/*
 * Wraps the notification array, read from the key list or notification_list; the field stays null
 * if both are absent.
 */
package com.evneren.gugu.data.model.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationList {
    @SerializedName(value = "list", alternate = {"notification_list"})
    public List<Notification> list;
}
