/*
 * Serializable holder for one list of ComicClubUpgrade entries, which is read and replaced whole
 * through its getter and setter and printed by toString.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

public class ScaleData implements Serializable {

	private List<ComicClubUpgrade> scale_list;

	public List<ComicClubUpgrade> getScale_list() {
		return scale_list;
	}

	public void setScale_list(List<ComicClubUpgrade> scale_list) {
		this.scale_list = scale_list;
	}

	@Override
	public String toString() {
		return "ScaleData{" +
				", scale_list=" + scale_list +
				'}';
	}
}
