/*
 * Reads a channel-exit notice through Gson, whose SerializedName annotations tie each camelCase
 * field to a snake_case key. The Java names can therefore change freely, but the annotation
 * strings must match the server. There are no setters: Gson fills the private fields directly, and
 * a missing key leaves null or 0.
 */
package com.evneren.gugu.common.model.channel;

import com.evneren.gugu.data.model.works.WorksClassify;
import com.google.gson.annotations.SerializedName;

/**
 * Detail of a "work exits the channel" notice: who asked, why, and how far the exit is.
 */
public class ChannelExitMessage {
    @SerializedName("time")
    private String time;
    @SerializedName("content")
    private String content;
    @SerializedName("user")
    private User user;
    @SerializedName("works_classify")
    private WorksClassify worksClassify;
    /**
     * Parsed as a ChannelExitStatus rather than as text, so the key's value must map onto that
     * type.
     */
    @SerializedName("status")
    private ChannelExitStatus status;
    @SerializedName("status_explain")
    private String statusExplain;

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public WorksClassify getWorksClassify() {
        return worksClassify;
    }

    public ChannelExitStatus getStatus() {
        return status;
    }

    public String getStatusExplain() {
        return statusExplain;
    }

    /**
     * The user the exit message is about.
     */
    public static class User {
        @SerializedName("user_id")
        private String id;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatar;
        /**
         * An int, so a notice without identity_level gives level 0.
         */
        @SerializedName("identity_level")
        private int identityLevel;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getIdentityLevel() {
            return identityLevel;
        }
    }
}
