/*
 * A menu column with category and column ids, a name and a thumbnail.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class MenuColumn {
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("column_id")
    public String columnId;
    @SerializedName("name")
    public String name;
    @SerializedName("thumbnail")
    public String thumbnail;

    /**
     * The only constructor takes all four values in field order; Gson can still build an instance
     * without it, because it allocates objects without calling a constructor when no no-argument
     * one exists.
     */
    public MenuColumn(String categoryId, String columnId, String name, String thumbnail) {
        this.categoryId = categoryId;
        this.columnId = columnId;
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
