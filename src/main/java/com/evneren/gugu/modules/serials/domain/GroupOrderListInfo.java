/*
 * Holds one entry of a group order list: a comic id, a group index, a JSON payload and a title.
 * All of them are kept as plain Strings through getters and setters.
 */
package com.evneren.gugu.modules.serials.domain;

import java.io.Serializable;

public class GroupOrderListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String comic_id;
	/**
	 * The index is stored as text, so any numeric ordering has to be parsed by whoever reads it.
	 */
	private String group_index;
	/**
	 * The JSON payload is kept as raw text and never parsed in this class.
	 */
	private String data_json;
	private String title;

	public String getComic_id() {
		return comic_id;
	}
	public void setComic_id(String comic_id) {
		this.comic_id = comic_id;
	}
	public String getGroup_index() {
		return group_index;
	}
	public void setGroup_index(String group_index) {
		this.group_index = group_index;
	}
	public String getData_json() {
		return data_json;
	}
	public void setData_json(String data_json) {
		this.data_json = data_json;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The title field is left out of this string, so it does not appear in log output.
	 */
	@Override
	public String toString() {
		return "GroupOrderListInfo{" +
				", comic_id='" + comic_id + '\'' +
				", group_index='" + group_index + '\'' +
				", data_json='" + data_json + '\'' +
				'}';
	}
}
