/*
 * Holds a page of experience records as a list of GetExpLogInfo rows. A row is either a record,
 * with its remark, time string and exp amount, or a month title row marked by title and labelled
 * by year and month. One list can therefore mix headers and records. No grouping or sorting
 * happens here.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 经验明细 page
 */
public class GetExpLog implements Serializable {

    // 经验记录
    private List<GetExpLogInfo> list;

    public List<GetExpLogInfo> getList() {
        return list;
    }

    public void setList(List<GetExpLogInfo> list) {
        this.list = list;
    }

    /**
     * One experience record, or a month title row.
     */
    public class GetExpLogInfo implements Serializable {

        /**
         * GetExpLogInfo is an inner class, so each instance needs an enclosing GetExpLog, as in
         * log.new GetExpLogInfo().
         */
        private int year;
        private int month;
        // 说明
        private String remark;
        // 时间
        private String create_time;
        // 经验
        private int exp;
        // is a month title row
        private boolean title;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * exp is an int here, unlike the String exp in GainExpWay.
         */
        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public boolean isTitle() {
            return title;
        }

        public void setTitle(boolean title) {
            this.title = title;
        }
    }
}
