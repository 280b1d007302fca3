/*
 * Serializable Gson model for one card: object id and URL, images, name, level, type, piece and
 * ownership counts, an extract value, a resolve price and a video key.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {
    @SerializedName("card_obj_id")
    public String cardObjId;
    @SerializedName("card_obj_url")
    public String cardObjUrl;
    /**
     * Int fields such as extract, is_new, owned and piece stay 0 when their key is absent.
     */
    @SerializedName("extract")
    public int extract;
    @SerializedName("frame_image")
    public String frameImage;
    @SerializedName("id")
    public String id;
    @SerializedName("image")
    public String image;
    @SerializedName("is_new")
    public int isNew;
    @SerializedName("level")
    public int level;
    @SerializedName("name")
    public String name;
    @SerializedName("owned")
    public int owned;
    @SerializedName("piece")
    public int piece;
    /**
     * A String, so Gson also accepts a JSON number and keeps its literal text, e.g. 50 becomes
     * "50".
     */
    @SerializedName("resolve_price")
    public String resolvePrice;
    @SerializedName("type")
    public int type;
    @SerializedName("video_key")
    public String videoKey;
}
