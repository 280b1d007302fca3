/*
 * Gson fills this with a menu as a list of options. Each option pairs an option id with a display
 * name, kept in snake-case fields.
 */
package com.evneren.gugu.data.model.common;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CommonMenu {
    @SerializedName("options")
    public List<CommonMenu.CommonMenuOptions> options;

    public static class CommonMenuOptions {
        @SerializedName("option_id")
        public String option_id;
        @SerializedName("option_name")
        public String option_name;
    }
}
