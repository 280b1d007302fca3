/*
 * Plain holder for an icon string and a remaining time as a long, each with a getter and setter
 * that do no checks.
 */
package com.evneren.gugu.modules.cloud.domain;

public class BuyAllPromotion {
    private String icon;
    private long remaining_time;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(long remaining_time) {
        this.remaining_time = remaining_time;
    }
}
