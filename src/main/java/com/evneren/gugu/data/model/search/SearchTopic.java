/*
 * One topic search result: a content count kept as a string, a topic id, a title and an image. The
 * follow flag is an int with a setter, so a follow change can be written back onto this instance.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchTopic {
    @SerializedName("content_count")
    public String contentCount;
    @SerializedName("has_follow")
    public int hasFollow;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;
    @SerializedName("topic_id")
    public String topicId;

    public String getContentCount() {
        return contentCount;
    }

    public int getHasFollow() {
        return hasFollow;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setHasFollow(int hasFollow) {
        this.hasFollow = hasFollow;
    }
}
