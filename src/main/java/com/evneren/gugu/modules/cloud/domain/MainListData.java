/*
 * List item model extending BaseData that can carry a ColumnsInfo, a single PackageList and an
 * empty flag; setters only store values and nothing ties the three together.
 */
package com.evneren.gugu.modules.cloud.domain;

import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.widget.elementshop.BaseData;

public class MainListData extends BaseData {

	private ColumnsInfo columnsInfo;
	private PackageList packageList;
	private boolean isEmpty;

	public ColumnsInfo getColumnsInfo() {
		return columnsInfo;
	}

	public void setColumnsInfo(ColumnsInfo columnsInfo) {
		this.columnsInfo = columnsInfo;
	}

	public PackageList getPackageList() {
		return packageList;
	}

	public void setPackageList(PackageList packageList) {
		this.packageList = packageList;
	}

	/**
	 * The getter is isEmpty but the setter is setIsEmpty; the flag defaults to false.
	 */
	public boolean isEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * The debug string includes only packageList.
	 */
	@Override public String toString() {
		return "MainListData{" +
				", packageList=" + packageList +
				'}';
	}
}
