/*
 * Serializable holder for one student homework comic. Its countdown is turned into an absolute
 * deadline, so it can later be read as seconds remaining.
 */
package com.evneren.gugu.modules.prestige.api.vo;

import java.io.Serializable;

public class ExpertCorrectionComic implements Serializable {

	private int comic_id;//漫画id
	private String title;//标题
	private String title_image;//封面
	private String nickname;//用户昵称
	private int limit_time;//倒计时剩余时间
	/**
	 * Absolute deadline in epoch milliseconds, set only by setLocalTime.
	 */
	private long timestamp;//时间矫正
	private int status;//是否点击
	private int fame_value;//声望值
	private String month;//什么月份点评的

	public int getComic_id() {
		return comic_id;
	}

	public void setComic_id(int comic_id) {
		this.comic_id = comic_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle_image() {
		return title_image;
	}

	public void setTitle_image(String title_image) {
		this.title_image = title_image;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	/**
	 * Seconds left until the deadline, negative once it has passed. Example: with limit_time 90
	 * set at time T, a call at T + 30 s returns 60.
	 */
	public int getLocalTime() {
		return (int) ((timestamp - System.currentTimeMillis()) / 1000);
	}

	/**
	 * Reads limit_time, so it must be called after setLimit_time. Calling it again restarts the
	 * deadline from the current clock.
	 */
	public void setLocalTime() {
		timestamp = getLimit_time() * 1000 + System.currentTimeMillis();
	}


	public int getLimit_time() {
		return limit_time;
	}

	public void setLimit_time(int limit_time) {
		this.limit_time = limit_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFame_value() {
		return fame_value;
	}

	public void setFame_value(int fame_value) {
		this.fame_value = fame_value;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
