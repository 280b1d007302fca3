/*
 * Serializable holder for two integers, topic_count_limit and topic_active_value, read and written
 * through plain getters and setters with no checks.
 */
package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

public class BlogPublishInfo implements Serializable{

    private int topic_count_limit;
    private int topic_active_value;

    public int getTopic_count_limit() {
        return topic_count_limit;
    }

    public void setTopic_count_limit(int topic_count_limit) {
        this.topic_count_limit = topic_count_limit;
    }

    public int getTopic_active_value() {
        return topic_active_value;
    }

    public void setTopic_active_value(int topic_active_value) {
        this.topic_active_value = topic_active_value;
    }
}
