/*
 * Holds the parsed reply for a user's new-task data: an asset summary plus two lists, all filled
 * by Gson from the JSON keys named in each annotation. A key missing from the reply leaves its
 * field null, so callers check each getter's result before using it.
 */
package com.evneren.gugu.data.model.my_task;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserNewTaskInfo {
    @SerializedName("asset_info")
    public UserNewTaskInfo.AssetInfo asset_info;
    @SerializedName("newbie_task")
    public List newbie_task;
    @SerializedName("task_info")
    public List<TaskInfo> task_info;

    public UserNewTaskInfo.AssetInfo getAsset_info() {
        return asset_info;
    }

    public List getNewbie_task() {
        return newbie_task;
    }

    public List<TaskInfo> getTask_info() {
        return task_info;
    }

    /**
     * Coin amounts arrive as strings and the two flags as ints. box_status has no getter, so it is
     * read through the public field.
     */
    public static class AssetInfo {
        @SerializedName("box_status")
        public int box_status;
        @SerializedName("has_special")
        public int has_special;
        @SerializedName("surplus_coin")
        public String surplus_coin;
        @SerializedName("total_coin")
        public String total_coin;

        public int getHas_special() {
            return has_special;
        }

        public String getSurplus_coin() {
            return surplus_coin;
        }

        public String getTotal_coin() {
            return total_coin;
        }

        /**
         * These setters overwrite the parsed coin text on this same instance, so every holder of
         * the object sees the new value.
         */
        public void setSurplus_coin(String surplus_coin) {
            this.surplus_coin = surplus_coin;
        }

        public void setTotal_coin(String total_coin) {
            this.total_coin = total_coin;
        }
    }
}
