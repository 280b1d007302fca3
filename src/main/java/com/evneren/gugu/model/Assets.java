/*
 * Carries a coin count as an int, read-only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class Assets implements Serializable {
    private int coins;

    public int getCoins() {
        return coins;
    }
}
