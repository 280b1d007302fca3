/*
 * Gson model for a list of special tasks, each a SpecialTaskItemVal with icon, jump URL, name,
 * reward and task id.
 */
package com.evneren.gugu.data.model.my_task;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SpecialTaskVal {
    @SerializedName("list")
    public List<SpecialTaskVal.SpecialTaskItemVal> list;

    /**
     * Static nested, so Gson can build items without an outer instance.
     */
    public static class SpecialTaskItemVal {
        @SerializedName("icon")
        public String icon;
        @SerializedName("jump_url")
        public String jump_url;
        @SerializedName("name")
        public String name;
        /**
         * reward_num is a String while reward_type is an int; a numeric reward_num keeps its JSON
         * text, e.g. 10 becomes "10".
         */
        @SerializedName("reward_num")
        public String reward_num;
        @SerializedName("reward_type")
        public int reward_type;
        @SerializedName("task_id")
        public String task_id;
    }
}
