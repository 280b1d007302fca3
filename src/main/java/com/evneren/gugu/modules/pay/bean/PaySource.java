/*
 * Entry data for a payment: the paying user, product ID and amount, fixed at construction, plus
 * four optional proxy-pay fields (title, text, image, URL) that stay null until setPayProxyInfo
 * sets all four together.
 */
package com.evneren.gugu.modules.pay.bean;

import android.support.annotation.Nullable;

/**
 * 支付的入口信息
 */

public class PaySource {

    private String uid;//支付用户

    private String pid;//支付商品ID

    /**
     * Stored as a double; nothing here rounds or checks it.
     */
    private double money;//支付金额

    private String proxyPayTitle;

    private String proxyPayText;

    private String proxyPayImage;

    private String proxyPayUrl;

    public PaySource(String uid, String pid, double money) {
        this.uid = uid;
        this.pid = pid;
        this.money = money;
    }

    /**
     * All four fields are written together, so passing null for one clears any earlier value.
     */
    public void setPayProxyInfo(@Nullable String proxyPayTitle, @Nullable String proxyPayText,
                                @Nullable String proxyPayImage, @Nullable String proxyPayUrl) {
        this.proxyPayTitle = proxyPayTitle;
        this.proxyPayText = proxyPayText;
        this.proxyPayImage = proxyPayImage;
        this.proxyPayUrl = proxyPayUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getPid() {
        return pid;
    }

    public double getMoney() {
        return money;
    }

    public String getProxyPayTitle() {
        return proxyPayTitle;
    }

    public String getProxyPayText() {
        return proxyPayText;
    }

    public String getProxyPayImage() {
        return proxyPayImage;
    }

    public String getProxyPayUrl() {
        return proxyPayUrl;
    }
}
