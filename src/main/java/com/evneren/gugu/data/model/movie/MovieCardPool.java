/*
 * Serializable card pool attached to a Movie: id, description, image and its list of Card entries,
 * which serialize along with it because Card is Serializable.
 */
package com.evneren.gugu.data.model.movie;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.movie_egg.Card;
import java.io.Serializable;
import java.util.List;

public class MovieCardPool implements Serializable {
    @SerializedName("desc")
    public String desc;
    @SerializedName("id")
    public String id;
    @SerializedName("img")
    public String img;
    @SerializedName("list")
    public List<Card> list;
}
