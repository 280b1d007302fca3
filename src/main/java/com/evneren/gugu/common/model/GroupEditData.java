package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * The answer to editing a serial group: status, message and the edited group.
 */
public class GroupEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private Message message;
    private MyComicGroupCountData data;

    public String getStatus() {
        return status;
    }

    public Message getMessage() {
        return message;
    }

    public MyComicGroupCountData getData() {
        return data;
    }


    /**
     * The edited group: its name and cover.
     */
    public static class MyComicGroupCountData implements Serializable {
        private String name;
        private String title_image;

        public String getName() {
            return name;
        }

        public String getTitle_image() {
            return title_image;
        }
    }
}
