package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A third-party account bound to the user: name is the platform (qq, wechat, weibo), username
 * its user id there, token its access token.
 */
public class Accounts implements Serializable {
    private static final long serialVersionUID = 1L;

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
