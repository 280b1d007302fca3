/*
 * Serializable holder for five counts (backgrounds, characters, dialogues, items, foregrounds), a
 * price and a tag name. Its fields use the snake_case names from the parameter list below. Each
 * getter and setter only reads or writes its field, with no checks or conversion.
 */
package com.evneren.gugu.modules.cloud.domain;

import java.io.Serializable;

public class BuyAllPackageInfo implements Serializable {

    /*参数	类型	备注
    background_count	int
    characters_count	int
    dialogues_count	int
    items_count	int
    foreground_count	int
    price	double	原价
    tag_name	String	原价签名*/
    private int background_count;
    /**
     * Counts are ints that stay 0 until a setter fills them, so an unfilled object reads as all
     * counts zero.
     */
    private int characters_count;
    private int dialogues_count;
    private int items_count;
    private int foreground_count;
    /**
     * Kept as a raw double; no rounding or currency formatting happens here.
     */
    private double price;
    private String tag_name;

    public int getBackground_count() {
        return background_count;
    }

    public void setBackground_count(int background_count) {
        this.background_count = background_count;
    }

    public int getCharacters_count() {
        return characters_count;
    }

    public void setCharacters_count(int characters_count) {
        this.characters_count = characters_count;
    }

    public int getDialogues_count() {
        return dialogues_count;
    }

    public void setDialogues_count(int dialogues_count) {
        this.dialogues_count = dialogues_count;
    }

    public int getItems_count() {
        return items_count;
    }

    public void setItems_count(int items_count) {
        this.items_count = items_count;
    }

    public int getForeground_count() {
        return foreground_count;
    }

    public void setForeground_count(int foreground_count) {
        this.foreground_count = foreground_count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
