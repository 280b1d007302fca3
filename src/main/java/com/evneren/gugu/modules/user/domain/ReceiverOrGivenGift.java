/*
 * Holds one row of a gift list, sent or received: the gift's name, time, price and currency, and
 * the giver and receiver names. The same class also serves as a month header row, marked by log_id
 * -1 and labelled by year and month. The first row can carry a HeaderData with the total gift
 * count. Nothing here enforces these markers, so whoever fills the rows must set log_id, year,
 * month and headerData consistently.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 收到或送出的礼物
 */
public class ReceiverOrGivenGift implements Serializable {

    // -1 for a month header row
    private int log_id;
    private int year;
    private int month;
    // 礼物名
    private String title;
    private String create_time;
    /**
     * price carries no unit of its own; currency_type says whether it counts gems or coins.
     */
    private int price;
    // 1 钻石 else 金币
    private int currency_type;
    private String giver_name;
    private String receiver_name;
    // set on the first row only
    private HeaderData headerData;

    public int getLog_id() {
        return log_id;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCurrency_type() {
        return currency_type;
    }

    public void setCurrency_type(int currency_type) {
        this.currency_type = currency_type;
    }

    public String getGiver_name() {
        return giver_name;
    }

    public void setGiver_name(String giver_name) {
        this.giver_name = giver_name;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    /**
     * Null on every row where it was not set, so code reading any row other than the first must
     * check for null.
     */
    public HeaderData getHeaderData() {
        return headerData;
    }

    public void setHeaderData(HeaderData headerData) {
        this.headerData = headerData;
    }

    /**
     * Totals shown above the list.
     */
    public static class HeaderData implements Serializable {

        // 礼物总数
        private int gift_num;

        public int getGift_num() {
            return gift_num;
        }

        public void setGift_num(int gift_num) {
            this.gift_num = gift_num;
        }

    }
}
