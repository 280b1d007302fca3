/*
 * One account entry's name, username and token, all strings with getters only; data lists these
 * under accounts.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class accounts implements Serializable {
    private String name;
    private String username;
    private String token;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
