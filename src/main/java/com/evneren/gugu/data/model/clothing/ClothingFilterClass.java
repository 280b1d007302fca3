/*
 * Groups a title, a reset_flag boolean and two ClothingFilterTab lists, def_datas and tab_list,
 * which Gson fills independently of each other.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ClothingFilterClass {
    @SerializedName("def_datas")
    public List<ClothingFilterTab> defDatas;
    @SerializedName("reset_flag")
    public boolean resetFlag;
    @SerializedName("tab_list")
    public List<ClothingFilterTab> tabList;
    @SerializedName("title")
    public String title;
}
