/*
 * Serializable pair of a week's display name and a start time held as a long; KEY_START_TIME is a
 * public string constant declared alongside them.
 */
package com.evneren.gugu.modules.home.model;

import java.io.Serializable;

public class Week implements Serializable {

    public final static String KEY_START_TIME = "key_start_time";

    private String week_name;
    /**
     * Stays 0 until setStart_time is called; this class fixes no unit for it.
     */
    private long start_time;

    public String getWeek_name() {
        return week_name;
    }

    public void setWeek_name(String week_name) {
        this.week_name = week_name;
    }

    public long getStart_time() {
        return start_time;
    }


    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

}
