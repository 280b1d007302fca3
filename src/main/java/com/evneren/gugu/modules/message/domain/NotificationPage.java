package com.evneren.gugu.modules.message.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The notification overview.
 */
public class NotificationPage implements Serializable {


    /**
     * The overview as the server sends it: one status per category.
     */
    public static class NotificationData implements Serializable {

        // 每类消息的状态
        private List<NotificationStatus> notification_status;

        public List<NotificationStatus> getNotification_status() {
            return notification_status;
        }

        public void setNotification_status(List<NotificationStatus> notification_status) {
            this.notification_status = notification_status;
        }
    }

    /**
     * One category of notifications.
     */
    public static class NotificationStatus implements Serializable {

        // 消息分类
        private int type;
        // 分类名, filled in on the client
        private String name;
        // 分类图标, filled in on the client
        private int iconRes;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
