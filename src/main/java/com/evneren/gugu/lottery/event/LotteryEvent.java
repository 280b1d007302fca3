/*
 * Event that carries an id and a target to BaseEvent, plus an untyped payload in the public data
 * field; the one-argument form leaves both data and target null.
 */
package com.evneren.gugu.lottery.event;

import au.com.fantomdigital.fantomeventj.BaseEvent;

public class LotteryEvent extends BaseEvent {

	public Object data;

	public LotteryEvent(String evt_id) {
		super(evt_id, null);
	}

	public LotteryEvent(String evt_id, Object data, Object target) {
		super(evt_id, target);
		this.data = data;
	}

}
