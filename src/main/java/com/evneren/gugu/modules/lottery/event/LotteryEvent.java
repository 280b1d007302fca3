/*
 * A named event for the fantomeventj bus with an untyped public payload; the name-only constructor
 * leaves both payload and target null.
 */
package com.evneren.gugu.modules.lottery.event;

import au.com.fantomdigital.fantomeventj.BaseEvent;

public class LotteryEvent extends BaseEvent {
    public Object data;

    public LotteryEvent(String eventName) {
        super(eventName, null);
    }

    public LotteryEvent(String eventName, Object eventData, Object target) {
        super(eventName, target);
        this.data = eventData;
    }
}
