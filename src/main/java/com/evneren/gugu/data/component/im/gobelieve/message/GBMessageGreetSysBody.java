/*
 * Gson-mapped system message body that holds one greetID string and reports the fixed system type
 * code 6.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import com.google.gson.annotations.SerializedName;

public class GBMessageGreetSysBody extends AbsGBMessageSysBody {
	@SerializedName("greetID")
	private String greetID;

	@Override
	public int getSysType() {
		return 6;
	}

	public String getGreetID() {
		return greetID;
	}

	public void setGreetID(String greetID) {
		this.greetID = greetID;
	}
}
