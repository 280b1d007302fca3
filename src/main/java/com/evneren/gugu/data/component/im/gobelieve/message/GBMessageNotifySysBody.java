package com.evneren.gugu.data.component.im.gobelieve.message;

import com.google.gson.annotations.SerializedName;

/**
 * Server notice, told apart by stype: 1 match found, 2 system notice, 3 became friends, 4 room or
 * user forbidden, 5 kicked out of the room, 6 fan level changed (level and name).
 */
public class GBMessageNotifySysBody extends AbsGBMessageSysBody {
	@SerializedName("stype")
	private int stype;
	@SerializedName("sender_id")
	private long senderId;
	@SerializedName("receiver_id")
	private long receiverId;
	@SerializedName("room_id")
	private String roomId;
	@SerializedName("timestamp")
	private int timestamp;
	@SerializedName("level")
	private int level;
	@SerializedName("name")
	private String name;

	/**
	 * Fixed sys type code; it must stay distinct from the codes the other sys body classes return.
	 */
	@Override
	public int getSysType() {
		return 8;
	}

	public int getStype() {
		return stype;
	}

	public long getSenderId() {
		return senderId;
	}

	public long getReceiverId() {
		return receiverId;
	}

	public String getRoomId() {
		return roomId;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}
}
