/*
 * Plain holder for three string values (avatar, id and nickname), with one getter and setter each
 * and no defaults or checks, so every field reads null until set.
 */
package com.evneren.gugu.lottery.data;

public class DestinyData {

	private String destine_avatar;
	private String destine_id;
	private String destine_nickname;

	public String getDestine_avatar() {
		return destine_avatar;
	}

	public void setDestine_avatar(String destine_avatar) {
		this.destine_avatar = destine_avatar;
	}

	public String getDestine_id() {
		return destine_id;
	}

	public void setDestine_id(String destine_id) {
		this.destine_id = destine_id;
	}

	public String getDestine_nickname() {
		return destine_nickname;
	}

	public void setDestine_nickname(String destine_nickname) {
		this.destine_nickname = destine_nickname;
	}

}
