/*
 * Holds a username and password as public fields, exposed through getters.
 */
package com.evneren.gugu.data.component.im.yw;

public class YWAuthInfo {
    public String password;
    public String username;

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }
}
