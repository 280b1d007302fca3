package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class users implements Serializable {
    //@@users
    private String id;
    private String avatar;
    private String nickname;
    private String rated;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRated() {
        return rated;
    }
    //@@end users
}
