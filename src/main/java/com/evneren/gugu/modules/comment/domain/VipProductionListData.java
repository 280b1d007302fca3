/*
 * Extends VipProductionData with two more int fields, a like count and an object type, each with a
 * plain getter and setter.
 */
package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

public class VipProductionListData extends VipProductionData implements Serializable {
	private int obj_likes;
	private int obj_type;

	public int getObj_likes() {
		return obj_likes;
	}

	public void setObj_likes(int obj_likes) {
		this.obj_likes = obj_likes;
	}

	public int getObj_type() {
		return obj_type;
	}

	public void setObj_type(int obj_type) {
		this.obj_type = obj_type;
	}

}
