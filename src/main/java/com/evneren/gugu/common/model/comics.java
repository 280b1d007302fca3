package com.evneren.gugu.common.model;

import com.evneren.gugu.data.model.comic.Comics;

import java.util.List;

/**
 * A comic as the older list screens read it. It is the same comic as {@link Comics} (same JSON
 * keys), plus the few keys those lists add: the latest comments, the author's location, the topic
 * name and the list type set by the screen.
 */
public class comics extends Comics {
    private static final long serialVersionUID = 1L;

    private List<comment> list_comment;
    private String location;
    private String topic_name;
    /**
     * Set by the screen that lists the comic, to pick the row layout.
     */
    private int type;

    public List<comment> getList_comment() {
        return list_comment;
    }

    public void setList_comment(List<comment> list_comment) {
        this.list_comment = list_comment;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_vip() {
        return getIsVip();
    }

    public int getHas_reward_question() {
        return getHasRewardQuestion();
    }

    public int getReward_question_type() {
        return getRewardQuestionType();
    }
}
