/*
 * Short user entry: an id, an avatar, a nickname and a rated value, all kept as text and all
 * read-only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class users implements Serializable {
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
}
