package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class oneday_sign_achievement implements Serializable {
    //@@oneday_sign_achievement
    private int coins;
    private String data;

    public int getCoins() {
        return coins;
    }

    public String getData() {
        return data;
    }
    //@@end oneday_sign_achievement
}
