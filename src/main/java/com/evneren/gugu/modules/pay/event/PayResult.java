/*
 * Holds the outcome of one payment for a user id, product id and price.
 */
package com.evneren.gugu.modules.pay.event;

public class PayResult {
    public static final int INT_RESULT_SUCCESS = 0;
    public static final int INT_RESULT_FAIL = 1;

    /**
     * A result starts as failed with no payment way (-1) until it is filled in.
     */
    public int result = INT_RESULT_FAIL;
    public String msg;
    public int payWay = -1;
    public String uid;
    public String pid;
    public double price;

    public PayResult(String uid, String pid, double price) {
        this.uid = uid;
        this.pid = pid;
        this.price = price;
    }
}
