/*
 * Serializable bean for one column: numeric and string ids, a name, a cloud category, a parent id,
 * a creation value and the PackageList entries it holds. Accessors only read and write fields with
 * no checks, so strings and the list stay null, and columns_id stays 0, until set.
 */
package com.evneren.gugu.modules.cloud.domain;

import com.evneren.gugu.common.json2model.cloud.PackageList;

import java.io.Serializable;
import java.util.List;

public class ColumnsInfo implements Serializable {
	/**
	 * Builds a one-line debug string of all seven fields; package_list prints through the list's
	 * own toString, or as "null" when unset.
	 */
	@Override public String toString() {
		return "ColumnsInfo{" +
				"columns_id=" + columns_id +
				", name='" + name + '\'' +
				", id='" + id + '\'' +
				", cloud_category_id='" + cloud_category_id + '\'' +
				", created='" + created + '\'' +
				", parent_id='" + parent_id + '\'' +
				", package_list=" + package_list +
				'}';
	}

	private int columns_id;
	private String name;
	private String id;
	private String cloud_category_id;
	private String created;
	private String parent_id;
	/**
	 * Stored by reference: the setter keeps the caller's list and the getter returns that same
	 * list, so changes by either side are shared.
	 */
	private List<PackageList> package_list;

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public int getColumns_id() {
		return columns_id;
	}

	public void setColumns_id(int columns_id) {
		this.columns_id = columns_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PackageList> getPackage_list() {
		return package_list;
	}

	public void setPackage_list(List<PackageList> package_list) {
		this.package_list = package_list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCloud_category_id() {
		return cloud_category_id;
	}

	public void setCloud_category_id(String cloud_category_id) {
		this.cloud_category_id = cloud_category_id;
	}
	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

}
