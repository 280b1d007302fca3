package com.evneren.gugu.data.model.shop;

public class Coupon {

    public boolean isNull() {
        // MANUAL
    }
}
