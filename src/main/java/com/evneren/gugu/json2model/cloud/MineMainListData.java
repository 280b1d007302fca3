/*
 * Same shape as MainListData: a BaseData subtype holding one ColumnsInfo. Because it is a distinct
 * class, an instanceof check can separate it from MainListData.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.widget.elementshop.BaseData;

/**
 * 我的专享精灵数据
 */
public class MineMainListData extends BaseData {
	private ColumnsInfo columnsInfo;

	public ColumnsInfo getColumnsInfo() {
		return columnsInfo;
	}

	public void setColumnsInfo(ColumnsInfo columnsInfo) {
		this.columnsInfo = columnsInfo;
	}

	@Override
	public String toString() {
		return "MineMainListData{" +
				"columnsInfo=" + columnsInfo +
				'}';
	}
}
