package com.evneren.gugu.data.component.im.gobelieve.message;

import com.google.gson.annotations.SerializedName;

/**
 * A time mark in a room chat, in whole seconds.
 */
public class GBMessageTimestampSysBody extends AbsGBMessageSysBody {
	@SerializedName("timestamp")
	private int timestamp;

	/**
	 * Fixed sys type code; it must stay distinct from the codes the other sys body classes return.
	 */
	@Override
	public int getSysType() {
		return 10;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
