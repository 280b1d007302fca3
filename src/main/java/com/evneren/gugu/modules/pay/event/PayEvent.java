/*
 * Carries one step of a payment, an optional message and the order it concerns; the pay handlers
 * post it as a sticky EventBus event when a payment starts, when its order is fetched and when it
 * finishes.
 */
package com.evneren.gugu.modules.pay.event;

import com.evneren.gugu.modules.pay.bean.AbsPayOrder;

public class PayEvent {
    public static final int EVENT_TYPE_PAY_START = 0;
    public static final int EVENT_TYPE_GET_ORDER_SUCCESS = 1;
    public static final int EVENT_TYPE_GET_PAY_RESULT = 2;
    /**
     * Finish is posted for both success and failure; listeners tell them apart by the order's
     * payState, which is 3 on success and 4 on failure.
     */
    public static final int EVENT_TYPE_PAY_FINISH = 4;

    public int eventType;
    public String eventMsg;
    public AbsPayOrder payOrder;

    public PayEvent(int eventType) {
        this(eventType, null);
    }

    public PayEvent(int eventType, String eventMsg) {
        this(eventType, eventMsg, null);
    }

    public PayEvent(int eventType, String eventMsg, AbsPayOrder payOrder) {
        this.eventType = eventType;
        this.eventMsg = eventMsg;
        this.payOrder = payOrder;
    }
}
