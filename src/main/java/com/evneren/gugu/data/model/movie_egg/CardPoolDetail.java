/*
 * Wraps a card pool's detail under the JSON key info: counts, chip text, banner, description,
 * movie id and its list of CardPackage entries.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CardPoolDetail {
    @SerializedName("info")
    public CardPoolDetailInfo info;

    /**
     * Static nested, so Gson can create it without an outer instance; info is null when the key is
     * missing.
     */
    public static class CardPoolDetailInfo {
        /**
         * all_num, chip_num and own_num are independent ints; nothing here keeps own_num within
         * all_num.
         */
        @SerializedName("all_num")
        public int allNum;
        @SerializedName("chip_num")
        public int chipNum;
        @SerializedName("chip_desc")
        public String chipDesc;
        @SerializedName("list")
        public List<CardPackage> list;
        @SerializedName("banner")
        public String banner;
        @SerializedName("desc")
        public String desc;
        @SerializedName("id")
        public String id;
        @SerializedName("movie_id")
        public String movieId;
        @SerializedName("name")
        public String name;
        @SerializedName("own_num")
        public int ownNum;
    }
}
