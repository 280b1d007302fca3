/*
 * Payload for a club's daily tasks: today's award tiers, today's activity total, the task list and
 * a description link. Each ComicClubTaskItem carries its own title, limits, type, today's and
 * total activity, and award tiers. ComicClubTaskHeader is one award tier with level, status,
 * currency, value and an activity value. Tier status and an item's activity values and tiers have
 * setters, so they can be updated in place after loading.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubTask implements Serializable {
    /**
     * The same ComicClubTaskHeader type is used here and inside each item.
     */
    private List<ComicClubTaskHeader> award_today;
    /**
     * An int, so a missing value reads as 0.
     */
    private int active_today_value;
    private List<ComicClubTaskItem> task_today;
    private String desc_url;

    public List<ComicClubTaskHeader> getAward_today() {
        return award_today;
    }

    public int getActive_today_value() {
        return active_today_value;
    }

    public List<ComicClubTaskItem> getTask_today() {
        return task_today;
    }

    public String getDesc_url() {
        return desc_url;
    }

    public static class ComicClubTaskHeader implements Serializable {
        private String level;
        /**
         * status is text with a setter, so a tier's state can change without reloading the list.
         */
        private String status;
        private String currency;
        private String value;
        /**
         * active_value is an int, while value and level are strings.
         */
        private int active_value;

        public String getLevel() {
            return level;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCurrency() {
            return currency;
        }

        public String getValue() {
            return value;
        }

        public int getActive_value() {
            return active_value;
        }
    }

    public static class ComicClubTaskItem implements Serializable {
        private String title;
        /**
         * upper_limit, gain_value and unit_value are strings while the activity values are ints,
         * so arithmetic across them needs parsing.
         */
        private String upper_limit;
        private String gain_value;
        private int type;
        private String unit_value;
        private int active_today_value;
        /**
         * Each item's own tier list is separate from the top-level award_today and can be replaced
         * through its setter.
         */
        private List<ComicClubTaskHeader> award_today;
        /**
         * Total activity sits next to today's value; both have setters so they can be raised
         * together after a task gains activity.
         */
        private int active_total_value;

        public String getTitle() {
            return title;
        }

        public String getUpper_limit() {
            return upper_limit;
        }

        public String getGain_value() {
            return gain_value;
        }

        public int getType() {
            return type;
        }

        public String getUnit_value() {
            return unit_value;
        }

        public int getActive_today_value() {
            return active_today_value;
        }

        public void setActive_today_value(int active_today_value) {
            this.active_today_value = active_today_value;
        }

        public List<ComicClubTaskHeader> getAward_today() {
            return award_today;
        }

        public void setAward_today(List<ComicClubTaskHeader> award_today) {
            this.award_today = award_today;
        }

        public int getActive_total_value() {
            return active_total_value;
        }

        public void setActive_total_value(int active_total_value) {
            this.active_total_value = active_total_value;
        }
    }
}
