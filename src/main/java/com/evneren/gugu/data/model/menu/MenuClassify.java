/*
 * Represents one menu category parsed by Gson, where fields accept several JSON key names; for
 * example, the id may arrive as column_id, category_id or class_id.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class MenuClassify {
    @SerializedName(value = "column_id", alternate = {"category_id", "class_id"})
    public String id;
    @SerializedName(value = "name", alternate = {"title", "class_name"})
    public String name;
    @SerializedName("has_filter")
    public int hasFilter;
    @SerializedName("category")
    public int category;

    /**
     * The boolean is stored as 1 or 0 to match the integer has_filter value; both convenience
     * constructors leave category at 0.
     */
    public MenuClassify(String id, String name, boolean hasFilter) {
        this.id = id;
        this.name = name;
        this.hasFilter = hasFilter ? 1 : 0;
    }

    public MenuClassify(String id, String name) {
        this.id = id;
        this.name = name;
        this.hasFilter = 0;
    }

    public MenuClassify() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuClassify that = (MenuClassify) o;

        // Equality uses category, id and name but not hasFilter, and hashCode combines the same
        // three fields.
        if (category != that.category) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + category;
        return result;
    }
}
