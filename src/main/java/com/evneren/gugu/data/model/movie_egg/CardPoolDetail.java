package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class CardPoolDetail {

    public static class CardPoolDetailInfo {
        @SerializedName("all_num")
        public int allNum;
        @SerializedName("banner")
        public CharSequence banner;
        @SerializedName("desc")
        public CharSequence desc;
        @SerializedName("id")
        public CharSequence id;
        @SerializedName("movie_id")
        public CharSequence movieId;
        @SerializedName("name")
        public CharSequence name;
        @SerializedName("own_num")
        public int ownNum;
    }
}
