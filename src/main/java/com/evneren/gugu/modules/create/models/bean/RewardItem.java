/*
 * Holds one reward entry as plain mutable fields with matching getters and setters and no logic of
 * its own. Because it is Serializable, instances can go through Java serialization as long as
 * every field stays serializable.
 */
package com.evneren.gugu.modules.create.models.bean;

import java.io.Serializable;

public class RewardItem implements Serializable {
    /**
     * Starts explicitly at false. The int fields below start at 0 until a setter runs, so an item
     * that was never filled reads as id 0, type 0 and zero values.
     */
    private boolean isSeclet = false;
    private int reward_id;
    private int reward_type;
    private int reward_value;
    private int accept_value;
    private int exp_value;
    private int payable;

    public boolean isSeclet() {
        return isSeclet;
    }

    public void setSeclet(boolean seclet) {
        isSeclet = seclet;
    }

    public int getReward_id() {
        return reward_id;
    }

    public void setReward_id(int reward_id) {
        this.reward_id = reward_id;
    }

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public int getReward_value() {
        return reward_value;
    }

    public void setReward_value(int reward_value) {
        this.reward_value = reward_value;
    }

    public int getAccept_value() {
        return accept_value;
    }

    public void setAccept_value(int accept_value) {
        this.accept_value = accept_value;
    }

    public int getExp_value() {
        return exp_value;
    }

    public void setExp_value(int exp_value) {
        this.exp_value = exp_value;
    }

    public int getPayable() {
        return payable;
    }

    public void setPayable(int payable) {
        this.payable = payable;
    }
}
