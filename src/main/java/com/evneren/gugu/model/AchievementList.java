/*
 * Holds one achievement entry's type, unit, num and data as strings; with no setters, the fields
 * are filled only from outside.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class AchievementList implements Serializable {
    private String type;
    private String unit;
    private String num;
    private String data;

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public String getNum() {
        return num;
    }

    public String getData() {
        return data;
    }
}
