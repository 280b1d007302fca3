/*
 * A rank entry's avatar, nickname and intro, stored as strings and read through getters only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class RankInfo implements Serializable {
    private String avatar;
    private String nickname;
    private String intro;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIntro() {
        return intro;
    }
}
