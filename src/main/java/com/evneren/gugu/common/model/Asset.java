/*
 * Serializable holder of a user's asset counts (coins, active, gems and the wardrobe ticket
 * count). Each is a plain int that stays 0 unless it is set.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class Asset implements Serializable{
    private int coins;
    private int active;
    private int gems;
    private int cloth_ticket;  //衣橱资产-点券

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getCloth_ticket() {
        return cloth_ticket;
    }

    public void setCloth_ticket(int cloth_ticket) {
        this.cloth_ticket = cloth_ticket;
    }
}
