/*
 * Gson model for one menu resource: an id, a name and a thumbnail, plus its ResourceAtom entries,
 * each read by JSON key.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Resource {
    @SerializedName("atoms")
    public List<ResourceAtom> atoms;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("thumbnail")
    public String thumbnail;
}
