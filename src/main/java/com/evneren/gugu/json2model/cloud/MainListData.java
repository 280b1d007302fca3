/*
 * Extends BaseData with one ColumnsInfo, so a single column can be held wherever a BaseData item
 * is expected.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.widget.elementshop.BaseData;

public class MainListData extends BaseData {
	private ColumnsInfo columnsInfo;

	public ColumnsInfo getColumnsInfo() {
		return columnsInfo;
	}

	public void setColumnsInfo(ColumnsInfo columnsInfo) {
		this.columnsInfo = columnsInfo;
	}

	@Override
	public String toString() {
		return "MainListData{" +
				"columnsInfo=" + columnsInfo +
				'}';
	}
}
