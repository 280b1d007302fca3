package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class Alerts implements Serializable {
    //@@Alerts
    private int type;
    private int coins;

    public int getType() {
        return type;
    }

    public int getCoins() {
        return coins;
    }
    //@@end Alerts
}
