/*
 * Holds one reward question: its id, an avatar and text content, all as strings with getters and
 * no setters.
 */
package com.evneren.gugu.modules.pencel.model;

import java.io.Serializable;
import java.util.List;

public class PencilRewardQuestion implements Serializable {

    private String reward_question_id;
    private String avatar;
    private String content;

    public String getReward_question_id() {
        return reward_question_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }
}
