package com.evneren.gugu.data.component.im.gobelieve.message;

import com.google.gson.annotations.SerializedName;

/**
 * An emoji sent during a talk; id names the face.
 */
public class GBMessageEmojiSysBody extends AbsGBMessageSysBody {
	@SerializedName("id")
	private String id;

	/**
	 * Fixed sys type code; it must stay distinct from the codes the other sys body classes return.
	 */
	@Override
	public int getSysType() {
		return 4;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
