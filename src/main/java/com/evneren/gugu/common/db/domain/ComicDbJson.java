/*
 * Stores one comic as a JSON string with its comic id. parseComic serializes a Comics after
 * calling syncIds, and getComic deserializes it back, returning null when comicJson is null.
 */
package com.evneren.gugu.common.db.domain;

import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.comic.Comics;

/**
 * 记录一个漫画的json字符串
 * */
public class ComicDbJson {
	public int id;
	public int comicId;
	public String comicJson;
	
	public static ComicDbJson parseComic(Comics comic) {
		ComicDbJson temp = new ComicDbJson();
		comic.syncIds();
		temp.comicId = comic.getComic_id();
		temp.comicJson = JSONHelper.toJson(comic);
		return temp;
	}

	public Comics getComic() {
		Comics comics = null;
		if (comicJson != null) {
			comics = JSONHelper.fromJson(comicJson, Comics.class);
		}
		return comics;
	}
}
