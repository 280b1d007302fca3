/*
 * Read-only serializable record of a username, a password and a group id, each exposed by a getter
 * with no setter.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class HxMy implements Serializable {
    private String username;
    private String password;
    private String group_id;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getGroup_id() {
        return group_id;
    }
}
