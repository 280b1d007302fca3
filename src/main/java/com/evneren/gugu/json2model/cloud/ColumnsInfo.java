/*
 * Holds one column entry: its int columns_id, string id, name, category and parent ids, creation
 * time as text, and the PackageList items under it. Fields keep their defaults (null, or 0 for
 * columns_id) until a setter runs, so callers must null-check package_list before iterating it.
 * The same type is used by JMGeneralData, JMMyPackageData, MainListData and MineMainListData.
 */
package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;
import java.util.List;

/**
 * 自增栏目信息JSON转类
 */
public class ColumnsInfo implements Serializable {

	/**期刊栏目ID*/
	private int columns_id;
	/**栏目名称*/
	private String name;
	/**期刊栏目id（旧）*/
	private String id;
	/**期刊分类目录id*/
	private String cloud_category_id;
	/**创建时间*/
	private String created;
	/**父目录id*/
	private String parent_id;


	/**期刊信息集合*/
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

	@Override
	public String toString() {
		// Includes every field, and package_list prints each PackageList through that class's
		// toString, so the output grows with the list.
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
}
