package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class AchievementList implements Serializable {
    //@@AchievementList
    private int type;
    private String unit;
    private int num;
    private String data;

    public int getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public int getNum() {
        return num;
    }

    public String getData() {
        return data;
    }
    //@@end AchievementList
}
