package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class MenuColumn {
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("column_id")
    public String columnId;
    @SerializedName("name")
    public CharSequence name;

    public MenuColumn(String text, String text1, String text2, String text3) {
        // MANUAL
    }
}
