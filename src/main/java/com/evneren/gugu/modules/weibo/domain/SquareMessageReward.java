/*
 * Serializable data holder for one reward question entry: its id, description, reward type and
 * value, pin and new flags, status, type, display time, and nested accept and answer details, all
 * set and read through plain accessors.
 */
package com.evneren.gugu.modules.weibo.domain;

import java.io.Serializable;

public class SquareMessageReward implements Serializable{
	private String reward_question_id;
	private String question_desc;
	private int reward_type;
	private int accept_value;
	private int is_top;
	/**
	 * AcceptInfo and AnswerInfo are used without an import, so they resolve to types in this same
	 * package; both stay null until set.
	 */
	private AcceptInfo accept_info;
	private int has_new;
	private int status;
	private String show_time;
	private int type;
	private AnswerInfo answer_info;
	public AnswerInfo getAnswer_info() {
		return answer_info;
	}
	public void setAnswer_info(AnswerInfo answer_info) {
		this.answer_info = answer_info;
	}
	public String getReward_question_id() {
		return reward_question_id;
	}
	public void setReward_question_id(String reward_question_id) {
		this.reward_question_id = reward_question_id;
	}
	public String getQuestion_desc() {
		return question_desc;
	}
	public void setQuestion_desc(String question_desc) {
		this.question_desc = question_desc;
	}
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
	public int getIs_top() {
		return is_top;
	}
	public void setIs_top(int is_top) {
		this.is_top = is_top;
	}
	public AcceptInfo getAccept_info() {
		return accept_info;
	}
	public void setAccept_info(AcceptInfo accept_info) {
		this.accept_info = accept_info;
	}
	public int getHas_new() {
		return has_new;
	}
	public void setHas_new(int has_new) {
		this.has_new = has_new;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Unlike the other accessors, the show_time field is reached through getTime and setTime, so
	 * code looking for getShow_time will not find it.
	 */
	public String getTime() {
		return show_time;
	}
	public void setTime(String show_time) {
		this.show_time = show_time;
	}
	
	
}
