/*
 * Gson response holding a list of tags and the tab index read from "tab_index".
 */
package com.evneren.gugu.data.model.tag;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MovieTagEnvelope {
    @SerializedName("tab_index")
    public int tabIndex;
    @SerializedName("tags")
    public List<Tag> tags;
}
