package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class Card {
    @SerializedName("card_obj_id")
    public CharSequence cardObjId;
    @SerializedName("card_obj_url")
    public CharSequence cardObjUrl;
    @SerializedName("extract")
    public int extract;
    @SerializedName("frame_image")
    public String frameImage;
    @SerializedName("id")
    public CharSequence id;
    @SerializedName("image")
    public String image;
    @SerializedName("is_new")
    public int isNew;
    @SerializedName("level")
    public int level;
    @SerializedName("name")
    public CharSequence name;
    @SerializedName("owned")
    public int owned;
    @SerializedName("piece")
    public int piece;
    @SerializedName("resolve_price")
    public String resolvePrice;
    @SerializedName("type")
    public int type;
    @SerializedName("video_key")
    public CharSequence videoKey;
}
