/*
 * Serializable data holder for one answer in the square message list: its id, text, attached
 * images, display time and several int status flags and counters, exposed through getters and
 * setters with no checks.
 */
package com.evneren.gugu.modules.weibo.domain;

import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.io.Serializable;
import java.util.List;

public class SquareMessageAnswer implements Serializable{
	/**
	 * Field names use snake_case and each accessor repeats the name (getAnswer_id), so renaming a
	 * field means renaming its getter and setter too.
	 */
	private String answer_id;
	private String content;
	/**
	 * Reuses the ImgObjList type nested in WeiboInfoItemVal; the setter stores the given reference
	 * and the getter returns it, so callers share one list.
	 */
	private List<WeiboInfoItemVal.ImgObjList> img_obj_list;
	private String show_time;
	private int type;
	private int status;
	/**
	 * Yes/no values such as is_accept and unread are plain ints; nothing limits them to 0 or 1.
	 */
	private int is_accept;
	private int unread;
	private int likes_new;
	private int accept_value;
	private int reward_type;
	public int getReward_type() {
		return reward_type;
	}
	public void setReward_type(int reward_type) {
		this.reward_type = reward_type;
	}
	public int getAccept_value() {
		return accept_value;
	}
	public void setAccept_value(int accept_value) {
		this.accept_value = accept_value;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getAnswer_id() {
		return answer_id;
	}
	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<WeiboInfoItemVal.ImgObjList> getImg_obj_list() {
		return img_obj_list;
	}
	public void setImg_obj_list(List<WeiboInfoItemVal.ImgObjList> img_obj_list) {
		this.img_obj_list = img_obj_list;
	}
	public String getShow_time() {
		return show_time;
	}
	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}
	public int getIs_accept() {
		return is_accept;
	}
	public void setIs_accept(int is_accept) {
		this.is_accept = is_accept;
	}
	public int getUnread() {
		return unread;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	public int getLikes_new() {
		return likes_new;
	}
	public void setLikes_new(int likes_new) {
		this.likes_new = likes_new;
	}
}
