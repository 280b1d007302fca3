/*
 * Holds data and coins strings, both readable and writable, and a userId that is only written and
 * never read here.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class SignInInfo implements Serializable {
    private String userId;
    private String data;
    private String coins;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }
}
