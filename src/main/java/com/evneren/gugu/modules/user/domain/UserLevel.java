/*
 * Serializable holder for a user's total level, phase and experience, all plain ints that default
 * to 0.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

public class UserLevel implements Serializable {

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

    /**
     * These fields are public, so callers can bypass the getters and setters above.
     */
    public int total_level;
    public int phase;
    public int exp;


}
