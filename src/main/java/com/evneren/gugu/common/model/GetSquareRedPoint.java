/*
 * Serializable holder for three unread-marker flags (topics, weibo posts, square), each set and
 * read through plain accessors with no checks; the snake_case field names mirror the keys listed
 * in the field comment.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class GetSquareRedPoint implements Serializable {

    /**
     * topic_red_point : 0  是否有未读广场话题 0为没有  1为有
     * weibo_red_point : 0  是否有未读微博 0为没有  1为有
     * square_red_point : 0  是否有未读广场 0为没有  1为有
     */
    private int topic_red_point;
    /**
     * Like the other flags, this int stays 0 (nothing unread) until its setter runs.
     */
    private int weibo_red_point;
    private int square_red_point;

    public int getTopic_red_point() {
        return topic_red_point;
    }

    public void setTopic_red_point(int topic_red_point) {
        this.topic_red_point = topic_red_point;
    }

    public int getWeibo_red_point() {
        return weibo_red_point;
    }

    public void setWeibo_red_point(int weibo_red_point) {
        this.weibo_red_point = weibo_red_point;
    }

    public int getSquare_red_point() {
        return square_red_point;
    }

    public void setSquare_red_point(int square_red_point) {
        this.square_red_point = square_red_point;
    }
}
