package com.evneren.gugu.data.component.im.gobelieve.message;

import com.google.gson.annotations.SerializedName;

/**
 * Voice talk signal between two users. type: 2 confirm, 3 reject, 4 hang up or cancel; 98 and 99
 * come with a text and are shown as text messages carrying this body.
 */
public class GBMessageTalkSysBody extends AbsGBMessageSysBody {
	@SerializedName("type")
	private int type;
	@SerializedName("title")
	private String title;
	@SerializedName("sender_id")
	private long senderId;

	/**
	 * Fixed sys type code; it must stay distinct from the codes the other sys body classes return.
	 */
	@Override
	public int getSysType() {
		return 7;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public long getSenderId() {
		return senderId;
	}
}
