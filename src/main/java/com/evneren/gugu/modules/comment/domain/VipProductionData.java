package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

/**
 * VIP作品
 */
public class VipProductionData implements Serializable {
	/**
	 * A non-empty obj_id is what makes CommentData.getCommentType return 4 for a shared object.
	 */
	private String obj_id;
	private String obj_img;
	private String obj_title;
	private String obj_owner;
	private String obj_created;
	/**
	 * Stored and returned as a plain int; this class gives it no meaning of its own.
	 */
	private int disable;
	/**
	 * This type is separate from obj_type in VipProductionListData. Setting one does not change
	 * the other.
	 */
	private int type;

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the obj_id
	 */
	public String getObj_id() {
		return obj_id;
	}

	/**
	 * @param obj_id
	 *            the obj_id to set
	 */
	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}

	/**
	 * @return the obj_img
	 */
	public String getObj_img() {
		return obj_img;
	}

	/**
	 * @param obj_img
	 *            the obj_img to set
	 */
	public void setObj_img(String obj_img) {
		this.obj_img = obj_img;
	}

	/**
	 * @return the obj_title
	 */
	public String getObj_title() {
		return obj_title;
	}

	/**
	 * @param obj_title
	 *            the obj_title to set
	 */
	public void setObj_title(String obj_title) {
		this.obj_title = obj_title;
	}

	/**
	 * @return the obj_owner
	 */
	public String getObj_owner() {
		return obj_owner;
	}

	/**
	 * @param obj_owner
	 *            the obj_owner to set
	 */
	public void setObj_owner(String obj_owner) {
		this.obj_owner = obj_owner;
	}

	/**
	 * @return the obj_created
	 */
	public String getObj_created() {
		return obj_created;
	}

	/**
	 * @param obj_created
	 *            the obj_created to set
	 */
	public void setObj_created(String obj_created) {
		this.obj_created = obj_created;
	}

	public int getDisable() {
		return disable;
	}

	public void setDisable(int disable) {
		this.disable = disable;
	}

}
