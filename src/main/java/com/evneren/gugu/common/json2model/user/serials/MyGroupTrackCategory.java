package com.evneren.gugu.common.json2model.user.serials;

import java.io.Serializable;
import java.util.List;

/**
 * The record of a serial group: status and its notices.
 */
public class MyGroupTrackCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private TrackData data;

    public String getStatus() {
        return status;
    }

    public TrackData getData() {
        return data;
    }


    public static class TrackData implements Serializable {
        private List<NotificationListData> notification_list;

        public List<NotificationListData> getNotification_list() {
            return notification_list;
        }
    }

    /**
     * One notice: title, text, creation time ("yyyy-MM-dd HH:mm:ss") and its kind (sp_type 1 home,
     * 2 views, 3 likes, 4 and 5 match).
     */
    public static class NotificationListData implements Serializable {
        private String title;
        private String content;
        private String created;
        private int sp_type;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreated() {
            return created;
        }

        public int getSp_type() {
            return sp_type;
        }
    }
}
