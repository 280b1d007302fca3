/*
 * Read-only statistics for one date: follow, read, works and recommend counts as ints, and income
 * as a string. Because income is text, any arithmetic on it needs parsing by the caller, and a
 * missing count reads as 0.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelReport implements Serializable {

    private String date;
    private int follow_num;
    private int read_num;
    private int works_num;
    private int recommend_num;
    private String income;

    public String getDate() {
        return date;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public int getRead_num() {
        return read_num;
    }

    public int getWorks_num() {
        return works_num;
    }

    public int getRecommend_num() {
        return recommend_num;
    }

    public String getIncome() {
        return income;
    }
}
