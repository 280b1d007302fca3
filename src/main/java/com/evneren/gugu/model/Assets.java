package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class Assets implements Serializable {
    //@@Assets
    private int coins;

    public int getCoins() {
        return coins;
    }
    //@@end Assets
}
