/*
 * Holds one character suit: its id, title, title image and whether the user has bought it. Each
 * field has a plain getter and setter.
 */
package com.evneren.gugu.modules.create.models.bean;

import java.io.Serializable;

/**
 * One character suit.
 */
public class SuitBean implements Serializable {

    // 套装id
    private String suit_id;
    private String title;
    private String title_image;
    // 0 未购买 1 已购买
    private int has_purchased;

    public String getSuit_id() {
        return suit_id;
    }

    public void setSuit_id(String suit_id) {
        this.suit_id = suit_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    /**
     * A fresh instance holds 0, which reads as not purchased until a value is set or parsed.
     */
    public int getHas_purchased() {
        return has_purchased;
    }

    public void setHas_purchased(int has_purchased) {
        this.has_purchased = has_purchased;
    }
}
