/*
 * A subscribe channel with an id, title, cover URL and a list of Content entries. Each Content has
 * its own id, title, cover, description, int type and jump type.
 */
package com.evneren.gugu.data.model.subscribe;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SubscribeChannel {
    @SerializedName("content_list")
    public List<Content> contentList;
    @SerializedName("cover_url")
    public String coverUrl;
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;

    public static class Content {
        @SerializedName("cover")
        public String cover;
        @SerializedName("desc")
        public String desc;
        /**
         * The subscription state arrives as an int under has_subscribed_int, not as a boolean, and
         * an absent key also reads 0.
         */
        @SerializedName("has_subscribed_int")
        public int hasSubscribedInt;
        @SerializedName("id")
        public String id;
        @SerializedName("jump_type")
        public int jumpType;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public int type;
    }
}
