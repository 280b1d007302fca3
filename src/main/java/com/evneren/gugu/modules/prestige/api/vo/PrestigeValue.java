/*
 * Serializable data holder for the prestige view: the fame value, role and status flags, the
 * unread message count, and the start and end FameValue points. Flags are stored as ints and
 * exposed both raw and through boolean helpers.
 */
package com.evneren.gugu.modules.prestige.api.vo;

import java.io.Serializable;

public class PrestigeValue implements Serializable {

	/**
	 * allow_trainee has only raw accessors, with no boolean helper like the other flags.
	 */
	private int allow_trainee;
	private String avatar;
	private int my_fame_value;//我的声望值
	private int is_expert;//是否专家，1为专家，0位普通用户
	private int is_new_gain;//是否有新消息，1有
	private int is_tutor ;//1 作为老师  0 不是老师
	private int is_trainee_max ;//学员是否已满，1为已满
	/**
	 * Stored as a String, not a number, so callers must parse it before comparing counts.
	 */
	private String unreadMessageCount;//未读消息
	private boolean showTips;//是否显示提示
	private FameValue start;//起点
	private FameValue end;//终点

	public boolean isShowTips() {
		return showTips;
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}

	public String getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(String unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	/**
	 * Each boolean helper tests for exactly 1, so 0 or any other value reads as false.
	 */
	public boolean isTraineeMax(){
		return is_trainee_max == 1;
	}

	public boolean isExpert() {
		return is_expert == 1;
	}

	public boolean hasNewMessage(){
		return is_new_gain == 1;
	}

	public boolean isTutor(){
		return is_tutor == 1;
	}

	public int getIs_trainee_max() {
		return is_trainee_max;
	}

	public void setIs_trainee_max(int is_trainee_max) {
		this.is_trainee_max = is_trainee_max;
	}

	public int getIs_new_gain() {
		return is_new_gain;
	}

	public void setIs_new_gain(int is_new_gain) {
		this.is_new_gain = is_new_gain;
	}

	/**
	 * The public no-argument constructor, together with the setters, lets the object be created
	 * empty and filled field by field.
	 */
	public PrestigeValue() {
		super();
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getMy_fame_value() {
		return my_fame_value;
	}

	public void setMy_fame_value(int my_fame_value) {
		this.my_fame_value = my_fame_value;
	}

	public int getAllow_trainee() {
		return allow_trainee;
	}

	public void setAllow_trainee(int allow_trainee) {
		this.allow_trainee = allow_trainee;
	}

	public int getIs_expert() {
		return is_expert;
	}

	public void setIs_expert(int is_expert) {
		this.is_expert = is_expert;
	}

	public FameValue getStart() {
		return start;
	}

	public void setStart(FameValue start) {
		this.start = start;
	}

	public FameValue getEnd() {
		return end;
	}

	public void setEnd(FameValue end) {
		this.end = end;
	}

	public int getIs_tutor() {
		return is_tutor;
	}

	public void setIs_tutor(int is_tutor) {
		this.is_tutor = is_tutor;
	}

	/**
	 * A value paired with its description, used for both the start and end points. It can be built
	 * empty and filled through setters, or built with both values at once.
	 */
	public static class FameValue{
		private int value;
		private String desc;

		public FameValue(){};

		public FameValue(int value, String desc){
			this.value = value;
			this.desc = desc;
		}

		public int getValue() {
			return value;
		}
		public void setValue(int value) {
			this.value = value;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

}
