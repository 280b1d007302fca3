/*
 * Serializable, read-only data holder for one club upgrade entry: images, border colour, club
 * level, a price beside a separate currency value, name, description, id, and is_use and is_buy
 * kept as ints. No field has a setter or constructor argument, so values are set only by
 * deserialization or reflection.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubUpgrade implements Serializable {
    private String img;
    private int club_level;
    private String border_color;
    private int currency;
    private int price;
    private int id;
    private String img_big;
    private String desc;
    private String name;
    private int is_use;
    private int is_buy;

    public String getImg() {
        return img;
    }

    public int getClub_level() {
        return club_level;
    }

    public String getBorder_color() {
        return border_color;
    }

    public int getCurrency() {
        return currency;
    }

    public int getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public String getImg_big() {
        return img_big;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public int getIs_use() {
        return is_use;
    }

    public int getIs_buy() {
        return is_buy;
    }
}
