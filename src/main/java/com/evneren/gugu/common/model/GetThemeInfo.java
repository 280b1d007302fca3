/*
 * Serializable theme record with snake_case fields: an id, a name, two background fields, begin
 * and end times as strings, a colour string and a theme_change flag. The rest are integer pairs
 * with and without an _active suffix for home_page, square, daily and mine, plus a single pencil
 * value. The class only stores and returns values, and no field is parsed, validated or checked
 * against another.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class GetThemeInfo implements Serializable {
	private int theme_id;
	private String name;
	/**
	 * user_bg is an int and user_background a string; they are stored independently.
	 */
	private int user_bg;
	private String user_background;
	/**
	 * btime and etime stay raw strings; nothing here parses them or checks their order.
	 */
	private String btime;
	private String etime;
	/**
	 * Kept as given, and its colour format is not checked here.
	 */
	private String theme_colour;
	private int home_page;
	private int home_page_active;
	private String theme_change;            //是否可发布阅读主题色
	/**
	 * theme_change is a String, so compare it with equals against these constants; null or any
	 * other value matches neither.
	 */
	public static final String CHANGE_YES = "1";
	public static final String CHANGE_NO = "0";

	private int square;
	private int square_active;
	/**
	 * Unlike the other icon-like fields, pencil has no _active counterpart.
	 */
	private int pencil;

	private int daily;
	private int daily_active;
	private int mine;
	private int mine_active;

	public int getUser_bg() {
		return user_bg;
	}

	public void setUser_bg(int user_bg) {
		this.user_bg = user_bg;
	}

	public int getTheme_id() {
		return theme_id;
	}

	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBtime() {
		return btime;
	}

	public void setBtime(String btime) {
		this.btime = btime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getTheme_colour() {
		return theme_colour;
	}

	public void setTheme_colour(String theme_colour) {
		this.theme_colour = theme_colour;
	}

	public int getHome_page() {
		return home_page;
	}

	public void setHome_page(int home_page) {
		this.home_page = home_page;
	}

	public int getHome_page_active() {
		return home_page_active;
	}

	public void setHome_page_active(int home_page_active) {
		this.home_page_active = home_page_active;
	}

	public String getTheme_change() {
		return theme_change;
	}

	public void setTheme_change(String theme_change) {
		this.theme_change = theme_change;
	}

	public int getSquare() {
		return square;
	}

	public void setSquare(int square) {
		this.square = square;
	}

	public int getSquare_active() {
		return square_active;
	}

	public void setSquare_active(int square_active) {
		this.square_active = square_active;
	}

	public int getPencil() {
		return pencil;
	}

	public void setPencil(int pencil) {
		this.pencil = pencil;
	}

	public int getDaily() {
		return daily;
	}

	public void setDaily(int daily) {
		this.daily = daily;
	}

	public int getDaily_active() {
		return daily_active;
	}

	public void setDaily_active(int daily_active) {
		this.daily_active = daily_active;
	}

	public int getMine() {
		return mine;
	}

	public void setMine(int mine) {
		this.mine = mine;
	}

	public int getMine_active() {
		return mine_active;
	}

	public void setMine_active(int mine_active) {
		this.mine_active = mine_active;
	}

	public String getUser_background() {
		return user_background;
	}

	public void setUser_background(String user_background) {
		this.user_background = user_background;
	}
}
