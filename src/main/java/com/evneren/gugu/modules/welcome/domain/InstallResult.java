/*
 * Carries the install token and user id that LoginApi.install maps from its reply, as a
 * Serializable bean with plain getters and setters.
 */
package com.evneren.gugu.modules.welcome.domain;

import java.io.Serializable;

public class InstallResult implements Serializable {

    private String install_token;
    private String user_id;

    public String getInstall_token() {
        return install_token;
    }

    public void setInstall_token(String install_token) {
        this.install_token = install_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
