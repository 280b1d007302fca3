/*
 * Gson reads a club task page: today's and total active values, the award tiers in award_today and
 * the tasks in task_today. ComicClubTaskHeader and ComicClubTaskItem each expose setStatus, so
 * callers can change a row's status in place. That change stays in this object, and no code here
 * sends it anywhere.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ComicClubTask {
    @SerializedName("active_today_value")
    public int active_today_value;
    @SerializedName("active_total_value")
    public int active_total_value;
    @SerializedName("award_today")
    public List<ComicClubTask.ComicClubTaskHeader> award_today;
    @SerializedName("task_today")
    public List<ComicClubTask.ComicClubTaskItem> task_today;

    public int getActive_today_value() {
        return active_today_value;
    }

    public int getActive_total_value() {
        return active_total_value;
    }

    public List<ComicClubTask.ComicClubTaskHeader> getAward_today() {
        return award_today;
    }

    public List<ComicClubTask.ComicClubTaskItem> getTask_today() {
        return task_today;
    }

    /**
     * One award tier holds the active_value it needs, its level and a status, all read as plain
     * ints.
     */
    public static class ComicClubTaskHeader {
        @SerializedName("active_value")
        public int active_value;
        @SerializedName("level")
        public int level;
        @SerializedName("status")
        public int status;

        public int getActive_value() {
            return active_value;
        }

        public int getLevel() {
            return level;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Overwrites the status Gson read and leaves every other field unchanged.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * One task row. upper_res_value is a String while res_value is an int, so comparing the two
     * needs a parse first.
     */
    public static class ComicClubTaskItem {
        @SerializedName("active_value")
        public int active_value;
        @SerializedName("res_type")
        public int res_type;
        @SerializedName("res_value")
        public int res_value;
        @SerializedName("status")
        public int status;
        @SerializedName("title")
        public String title;
        @SerializedName("title_image")
        public String title_image;
        @SerializedName("type")
        public String type;
        @SerializedName("upper_res_value")
        public String upper_res_value;

        public int getActive_value() {
            return active_value;
        }

        public int getRes_type() {
            return res_type;
        }

        public int getRes_value() {
            return res_value;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_image() {
            return title_image;
        }

        public String getType() {
            return type;
        }

        public String getUpper_res_value() {
            return upper_res_value;
        }

        /**
         * Only status is writable in this class, and every other field stays as Gson set it.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
