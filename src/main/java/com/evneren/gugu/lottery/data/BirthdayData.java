package com.evneren.gugu.lottery.data;

import java.io.Serializable;
import java.util.List;

public class BirthdayData implements Serializable {
    //@@BirthdayData
    private String year;
    private String month;
    private String day;
    private boolean valid;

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

    public boolean isValid() {
        return valid;
    }
    //@@end BirthdayData
}
