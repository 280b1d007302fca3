/*
 * Wraps the items array. NoticeGroupInfo declares no fields, so Gson fills no data into each
 * element.
 */
package com.evneren.gugu.data.model.notification;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class NoticeGroup {
    @SerializedName("items")
    public List<NoticeGroup.NoticeGroupInfo> items;

    public static class NoticeGroupInfo {
    }
}
