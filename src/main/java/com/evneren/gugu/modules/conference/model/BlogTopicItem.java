/*
 * Holds one blog topic as plain Serializable fields: its name, a status code, a search keyword,
 * its id and a post count. Each field has a getter, and all but weibo_count have a setter.
 */
package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

public class BlogTopicItem implements Serializable {
    private String name;
    private int status;
    private String searchKeyword;
    private String topic_id;
    /**
     * There is no setter, so code outside this class can only read this count; it stays 0 unless
     * something fills the field directly.
     */
    private int weibo_count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public int getWeibo_count() {
        return weibo_count;
    }
}
