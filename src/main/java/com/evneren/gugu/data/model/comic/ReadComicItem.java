package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;

public class ReadComicItem {
    @SerializedName("comics")
    public Comics comics;
    @SerializedName("type")
    public int type;

    public ReadComicItem(Comics comics, int value) {
        // MANUAL
    }

    public Comics getComics() {
        return comics;
    }

    public int getType() {
        return type;
    }
}
