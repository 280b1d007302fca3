/*
 * One live background choice: id, tab_id, path, thumb, title and an int type, plus is_selected,
 * which is a real boolean.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveBgInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("is_selected")
    public boolean isSelected;
    @SerializedName("path")
    public String path;
    @SerializedName("tab_id")
    public String tabId;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
}
