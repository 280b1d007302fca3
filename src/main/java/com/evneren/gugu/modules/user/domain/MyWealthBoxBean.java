/*
 * Holds the data for one box record as a mutable, Serializable bean that is marked deprecated.
 * Each field has a plain getter and setter with no checks or conversion. The field names use
 * underscores rather than the usual Java style.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 宝箱（旧的映射关系，已失效）
 */
@Deprecated
public class MyWealthBoxBean implements Serializable {

    private int purchase_id;
    private int box_id;
    private String name;
    private int clocked;
    private int remainder_days;
    /**
     * Unlike the count fields, gems is kept as a String, so any numeric use needs parsing by the
     * caller.
     */
    private String gems;
    private String image;
    private int box_num;
    private int clock_days;

    public int getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    public int getBox_id() {
        return box_id;
    }

    public void setBox_id(int box_id) {
        this.box_id = box_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClocked() {
        return clocked;
    }

    public void setClocked(int clocked) {
        this.clocked = clocked;
    }

    public int getRemainder_days() {
        return remainder_days;
    }

    public void setRemainder_days(int remainder_days) {
        this.remainder_days = remainder_days;
    }

    public String getGems() {
        return gems;
    }

    public void setGems(String gems) {
        this.gems = gems;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBox_num() {
        return box_num;
    }

    public void setBox_num(int box_num) {
        this.box_num = box_num;
    }

    public int getClock_days() {
        return clock_days;
    }

    public void setClock_days(int clock_days) {
        this.clock_days = clock_days;
    }
}
