/*
 * Read-only user entry with an id, a nickname and an avatar, all held as text; the class has no
 * setters.
 */
package com.evneren.gugu.model.welecome;

import java.io.Serializable;

public class Regeist_UserList implements Serializable {
    private String id;
    private String nickname;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
