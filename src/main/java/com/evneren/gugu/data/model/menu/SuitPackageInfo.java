/*
 * Gson model for a named package, with its own id, that groups a list of SuitInfo entries.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SuitPackageInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("list")
    public List<SuitInfo> list;
    @SerializedName("name")
    public String name;
}
