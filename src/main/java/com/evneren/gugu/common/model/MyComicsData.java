/*
 * Serializable holder for a comics list and a ComicGroup list, exposed through plain getters and
 * setters that store and return the given list references.
 */
package com.evneren.gugu.common.model;

import com.evneren.gugu.data.model.comic.Comics;

import java.io.Serializable;
import java.util.List;

/**
 * 我的作品(带分组)
 */
public class MyComicsData implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<comics> comic_list;
	private List<ComicGroup> group_list;

	public List<comics> getComic_list() {
		return comic_list;
	}

	public void setComic_list(List<comics> comic_list) {
		this.comic_list = comic_list;
	}

	public List<ComicGroup> getGroup_list() {
		return group_list;
	}

	public void setGroup_list(List<ComicGroup> group_list) {
		this.group_list = group_list;
	}

}
