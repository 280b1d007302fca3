package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class ComicClubUpgrade {
    @SerializedName("border_color")
    public String border_color;
    @SerializedName("club_level")
    public int club_level;
    @SerializedName("currency")
    public int currency;
    @SerializedName("id")
    public String id;
    @SerializedName("img_big")
    public String img_big;
    @SerializedName("img_small")
    public String img_small;
    @SerializedName("is_buy")
    public int is_buy;
    @SerializedName("is_use")
    public int is_use;
    @SerializedName("member_num")
    public int member_num;
    @SerializedName("name")
    public CharSequence name;
    @SerializedName("price")
    public int price;

    public String getBorder_color() {
        return border_color;
    }

    public int getClub_level() {
        return club_level;
    }

    public int getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }

    public String getImg_big() {
        return img_big;
    }

    public String getImg_small() {
        return img_small;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public int getIs_use() {
        return is_use;
    }

    public int getMember_num() {
        return member_num;
    }

    public CharSequence getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }
}
