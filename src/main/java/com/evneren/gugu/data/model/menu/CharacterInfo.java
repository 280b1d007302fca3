/*
 * A character entry: id, name, thumbnail and json_data, a JSON text kept as a plain string.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class CharacterInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("json_data")
    public String jsonData;
    @SerializedName("name")
    public String name;
    @SerializedName("thumbnail")
    public String thumbnail;
}
