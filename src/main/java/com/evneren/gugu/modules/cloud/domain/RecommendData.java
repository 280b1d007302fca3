/*
 * Serializable container for a recommendation page: a list of Banner entries and a list of
 * featured PackageList items. The featured list lives in the field featured_list but its accessors
 * are named getFeatured and setFeatured.
 */
package com.evneren.gugu.modules.cloud.domain;

import com.evneren.gugu.common.json2model.cloud.PackageList;

import java.io.Serializable;
import java.util.List;

public class RecommendData implements Serializable {

	private List<Banner> banner;
	private List<PackageList> featured_list;

	public List<Banner> getBanner() {
		return banner;
	}

	public void setBanner(List<Banner> banner) {
		this.banner = banner;
	}

	public List<PackageList> getFeatured() {
		return featured_list;
	}

	public void setFeatured(List<PackageList> featured_list) {
		this.featured_list = featured_list;
	}

	/**
	 * Banner is an inner, non-static class, so every instance needs an enclosing RecommendData and
	 * keeps a reference to it. It holds the banner image and the package and category ids, all as
	 * strings.
	 */
	public class Banner implements Serializable {
		private String banner_image;
		private String cloud_package_id;
		private String category_id;

		public String getBanner_image() {
			return banner_image;
		}

		public void setBanner_image(String banner_image) {
			this.banner_image = banner_image;
		}

		public String getCloud_package_id() {
			return cloud_package_id;
		}

		public void setCloud_package_id(String cloud_package_id) {
			this.cloud_package_id = cloud_package_id;
		}

		public String getCategory_id() {
			return category_id;
		}

		public void setCategory_id(String category_id) {
			this.category_id = category_id;
		}

		@Override public String toString() {
			return "Banner{" +
					"banner_image='" + banner_image + '\'' +
					", cloud_package_id='" + cloud_package_id + '\'' +
					", category_id='" + category_id + '\'' +
					'}';
		}
	}

	/**
	 * Both lists print through their own toString; the featured list is labelled "featured" in the
	 * output.
	 */
	@Override public String toString() {
		return "RecommendData{" +
				"banner=" + banner +
				", featured=" + featured_list +
				'}';
	}
}
