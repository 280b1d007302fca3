/*
 * Gson wraps the JSON array list into a List of Comics, and a missing key leaves null.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ComicSerialsOrderList {
    @SerializedName("list")
    public List<Comics> list;

    public List<Comics> getList() {
        return list;
    }
}
