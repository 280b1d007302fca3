package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class CardPoolDetail {

    public static class CardPoolDetailInfo {
        @SerializedName("all_num")
        public int allNum;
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
