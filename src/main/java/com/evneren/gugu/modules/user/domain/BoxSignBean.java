/*
 * Holds one sign-in period of a box: how many days have been signed, the gems gained, the start
 * and end dates as strings, and one BoxSign entry per day with its status. Both classes only store
 * and return values, with no checks, so null lists or dates pass through unchanged.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 宝箱签到: the box's sign-in days and what they gave.
 */
public class BoxSignBean implements Serializable {

    // 已签到天数
    private int clock_num;
    // 获得钻石
    private int gain_gems;
    // 开始日期
    private String effective_date;
    // 结束日期
    private String expiry_date;
    // 每日签到状态
    private List<BoxSign> clock_list;

    public int getClock_num() {
        return clock_num;
    }

    public void setClock_num(int clock_num) {
        this.clock_num = clock_num;
    }

    public int getGain_gems() {
        return gain_gems;
    }

    public void setGain_gems(int gain_gems) {
        this.gain_gems = gain_gems;
    }

    public String getEffective_date() {
        return effective_date;
    }

    public void setEffective_date(String effective_date) {
        this.effective_date = effective_date;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show in this bean;
     * it is null until set.
     */
    public List<BoxSign> getClock_list() {
        return clock_list;
    }

    public void setClock_list(List<BoxSign> clock_list) {
        this.clock_list = clock_list;
    }

    /**
     * One day of the box sign-in.
     */
    public static class BoxSign implements Serializable {

        // yyyy-MM-dd
        private String date;
        // 0 未签 1 已签 2 补签
        private int status;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Returns the raw code; setStatus rejects no value, so codes other than 0, 1 and 2 pass
         * through.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
