package com.evneren.gugu.modules.message.domain;

import java.io.Serializable;

/**
 * The reply of the notification info action.
 */
public class NotificationInfo implements Serializable {

    // "ok" on success
    private String status;
    private NotificationInfoData data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public NotificationInfoData getData() {
        return data;
    }

    public void setData(NotificationInfoData data) {
        this.data = data;
    }

    /**
     * The notification info itself.
     */
    public static class NotificationInfoData implements Serializable {


    }
}
