/*
 * Gson model for the card pool list: the pools as CardPoolInfo items, a draw time, a font URL,
 * newly received cards and the user's CardUserInfo.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Only NewCards is Serializable; this class and its other nested types are not.
 */
public class CardPoolListInfo {
    @SerializedName("draw_time")
    public DrawTime drawTime;
    @SerializedName("font")
    public Font font;
    @SerializedName("list")
    public List<CardPoolInfo> list;
    @SerializedName("new_cards")
    public NewCards newCards;
    @SerializedName("user_info")
    public CardUserInfo userInfo;

    /**
     * coinTime is a long, so values beyond int range parse without error; it is 0 when absent.
     */
    public static class DrawTime {
        @SerializedName("coin_time")
        public long coinTime;//下次免费抽卡时间
    }

    /**
     * Holds only a URL string.
     */
    public static class Font {
        @SerializedName("url")
        public String url;
    }

    /**
     * Cards newly given to the user; type 2 means they are taken back when the dialog closes.
     */
    public static class NewCards implements Serializable {
        /**
         * Entries are CardPoolInfo.NewCard objects; an absent key leaves null, an empty array
         * gives an empty list.
         */
        @SerializedName("list")
        public List<CardPoolInfo.NewCard> list;
        @SerializedName("type")
        public int type;
        @SerializedName("title")
        public String title;
    }
}
