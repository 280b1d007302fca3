/*
 * Holds a user's level figures, embedded in User and written with it both into parcels and by Java
 * serialization.
 */
package com.evneren.gugu.data.model.user;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, changing the fields changes the derived one, so bytes written
 * before the change no longer read back.
 */
public class UserLevel implements Serializable {
    public int total_level;
    public int phase;
    public int exp;

    public int getTotal_level() {
        return total_level;
    }

    public void setTotal_level(int total_level) {
        this.total_level = total_level;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }
}
