/*
 * Gson model of upgrade info: the ordered content pages plus an integer resource type and value.
 * Getters return the parsed fields, so a missing "content_list" yields null, not an empty list.
 */
package com.evneren.gugu.data.model.upgrade;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UpgradeInfo {
    @SerializedName("content_list")
    public List<UpgradeContent> contentList;
    @SerializedName("resource_type")
    public int resourceType;
    @SerializedName("resource_value")
    public int resourceValue;

    public List<UpgradeContent> getContentList() {
        return contentList;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getResourceValue() {
        return resourceValue;
    }
}
