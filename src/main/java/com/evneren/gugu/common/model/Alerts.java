package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A system alert that comes back with an action (follow, like, share, comment): its kind and the
 * coins it awarded. Both arrive as text.
 */
public class Alerts implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String coins;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }
}
