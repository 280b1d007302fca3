/*
 * Parsed server response for a topic: a status and a message, then data that holds a list of Topic
 * entries. Each Topic carries two banner images, an id, a name, an intro, and its views, works and
 * has_follow values, all as strings with no setters.
 */
package com.evneren.gugu.model.topic;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to a topic's banner: its status, message and data.
 */
public class TopicComic implements Serializable {
    private String status;
    private message message;

    public String getStatus() {
        return status;
    }

    public message getMessage() {
        return message;
    }

    private Data data;

    public Data getData() {
        return data;
    }

    /** The topic with its comics. */
    public static class Data implements Serializable {
    /**
     * Kept as a list, so callers choose which entry to show and must handle a null or empty list.
     */
    private List<Topic> topic;

    public List<Topic> getTopic() {
        return topic;
    }
    }

    /** A topic. */
    public static class Topic implements Serializable {
    private String banner1;
    private String banner2;
    private String id;
    private String intro;
    private String topic_name;
    /**
     * views and works arrive as strings, so any numeric use must parse them first.
     */
    private String views;
    /**
     * has_follow is text here but an int in user, so code that compares the two must convert one
     * side.
     */
    private String has_follow;
    private String works;

    public String getBanner1() {
        return banner1;
    }

    public String getBanner2() {
        return banner2;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public String getViews() {
        return views;
    }

    public String getHas_follow() {
        return has_follow;
    }

    public String getWorks() {
        return works;
    }
    }
}
