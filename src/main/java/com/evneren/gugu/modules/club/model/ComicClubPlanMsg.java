/*
 * Serializable plan notice with an id, a sender (User with id and avatar), title, text, creation
 * time, and a target given by id and type code. All fields are read-only.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubPlanMsg implements Serializable {
    private String notice_id;
    /**
     * user_info may be null when absent, so guard it before reading the user.
     */
    private User user_info;
    private String title;
    private String content;
    private String create_time;
    private String target_id;
    /**
     * target_type is an int code, while target_id is text.
     */
    private int target_type;

    public String getNotice_id() {
        return notice_id;
    }

    public User getUser_info() {
        return user_info;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getTarget_id() {
        return target_id;
    }

    public int getTarget_type() {
        return target_type;
    }

    public static class User implements Serializable {
        private String user_id;
        private String avatar;

        public String getUser_id() {
            return user_id;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
