/*
 * Gson-mapped body of a system message that carries a gift's id, svga and name fields, each read
 * from the JSON key of the same name.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import com.google.gson.annotations.SerializedName;

public class GBMessageGiftSysBody extends AbsGBMessageSysBody {
	@SerializedName("id")
	private String id;
	@SerializedName("svga")
	private String svga;
	@SerializedName("name")
	private String name;

	/**
	 * The fixed type code 5 tells this body apart from the greet (6) and group (1) system bodies.
	 */
	@Override
	public int getSysType() {
		return 5;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSvga() {
		return svga;
	}

	public void setSvga(String svga) {
		this.svga = svga;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
