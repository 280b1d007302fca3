/*
 * An int coins count and a data string; achievements uses this type for all three of its entries.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class oneday_sign_achievement implements Serializable {
    private int coins;
    private String data;

    public int getCoins() {
        return coins;
    }

    public String getData() {
        return data;
    }
}
