/*
 * Serializable holder of three int indicators for new questions, answers and comments, each read
 * and written through its own getter and setter with no range check.
 */
package com.evneren.gugu.modules.weibo.domain;

import java.io.Serializable;

public class SquareMessageManageUnread implements Serializable{
	/**
	 * Each field stays 0 until a setter is called.
	 */
	private int question_has_new;
	private int answer_has_new;
	private int comment_has_new;
	public int getQuestion_has_new() {
		return question_has_new;
	}
	public void setQuestion_has_new(int question_has_new) {
		this.question_has_new = question_has_new;
	}
	public int getAnswer_has_new() {
		return answer_has_new;
	}
	public void setAnswer_has_new(int answer_has_new) {
		this.answer_has_new = answer_has_new;
	}
	public int getComment_has_new() {
		return comment_has_new;
	}
	public void setComment_has_new(int comment_has_new) {
		this.comment_has_new = comment_has_new;
	}

}
