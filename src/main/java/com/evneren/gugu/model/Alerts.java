/*
 * An alert's int type and its coins as a string, both read-only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class Alerts implements Serializable {
    private int type;
    private String coins;

    public int getType() {
        return type;
    }

    public String getCoins() {
        return coins;
    }
}
