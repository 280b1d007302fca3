/*
 * Gson fills this friend-request system body, reading its reason from the JSON field "reason".
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import com.google.gson.annotations.SerializedName;

/**
 * Friend request, with the reason the sender gave.
 */
public class GBMessageAddFriendReqSysBody extends AbsGBMessageSysBody {
	@SerializedName("reason")
	private String reason;

	@Override
	public int getSysType() {
		// Each sys body class returns its own code; 2 marks a friend request.
		return 2;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
