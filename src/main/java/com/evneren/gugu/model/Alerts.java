package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class Alerts implements Serializable {
    //@@Alerts
    private int type;
    private String coins;

    public int getType() {
        return type;
    }

    public String getCoins() {
        return coins;
    }
    //@@end Alerts
}
