package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

/**
 * Result counts per search type: the counts of {@link SearchNumEntity} plus posts and topics.
 */
public class SearchTypeResultCount extends SearchNumEntity {
    @SerializedName("post_list_num")
    private int postListNum;
    @SerializedName("topic_list_num")
    private int topicListNum;

    public int getPostListNum() {
        return postListNum;
    }

    public int getTopicListNum() {
        return topicListNum;
    }
}
