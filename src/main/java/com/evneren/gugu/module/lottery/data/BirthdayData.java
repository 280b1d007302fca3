package com.evneren.gugu.module.lottery.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户生日: year, month and day as the user picked them.
 */
public class BirthdayData implements Serializable {

    private String year;
    private String month;
    private String day;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * A birthday is usable once year, month and day are all set.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(year) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(day);
    }
}
