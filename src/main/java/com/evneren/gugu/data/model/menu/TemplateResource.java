/*
 * Gson model for a template with id, name, thumbnail, category and column ids.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class TemplateResource {
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("column_id")
    public String columnId;
    /**
     * data_json and motion_json are Strings, so the payload must carry them as JSON string values;
     * an embedded object or array makes Gson fail.
     */
    @SerializedName("data_json")
    public String dataJson;
    @SerializedName("id")
    public String id;
    @SerializedName("motion_json")
    public String motionJson;
    @SerializedName("name")
    public String name;
    @SerializedName("thumbnail")
    public String thumbnail;
}
