/*
 * Serializable package of Card entries with name, description, idol string, price, ownership,
 * position and type data; the Card list serializes with it because Card is Serializable.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class CardPackage implements Serializable {
    @SerializedName("desc")
    public String desc;
    @SerializedName("id")
    public String id;
    @SerializedName("idol")
    public String idol;
    @SerializedName("list")
    public List<Card> list;
    @SerializedName("name")
    public String name;
    @SerializedName("owned")
    public int owned;
    /**
     * pos and pos_type are separate ints, both 0 when their keys are absent.
     */
    @SerializedName("pos")
    public int pos;
    @SerializedName("pos_type")
    public int posType;
    @SerializedName("price")
    public int price;
    @SerializedName("saled_desc")
    public String saledDesc;
    @SerializedName("type")
    public int type;
}
