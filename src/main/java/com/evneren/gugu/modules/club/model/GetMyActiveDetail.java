/*
 * Read-only serializable record pairing a date with a list of active-detail rows; the nested row
 * type is partly mutable, so callers can mark title rows and stamp dates themselves.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

public class GetMyActiveDetail implements Serializable {
    private String date;
    private List<GetMyActiveDetailItem> task_list;

    public String getDate() {
        return date;
    }

    public List<GetMyActiveDetailItem> getTask_list() {
        return task_list;
    }

    /**
     * One row of the active detail list: either a date title row (isTitle) or a task row.
     */
    public static class GetMyActiveDetailItem implements Serializable {
        private boolean isTitle;
        private String title;
        private String date;
        private String desc;
        private String value;

        public boolean isTitle() {
            return isTitle;
        }

        /**
         * Sets the isTitle flag only, not the title text, which has no setter.
         */
        public void setTitle(boolean isTitle) {
            this.isTitle = isTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        /**
         * date is the only text field a caller can change on a row.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public String getDesc() {
            return desc;
        }

        public String getValue() {
            return value;
        }
    }
}
