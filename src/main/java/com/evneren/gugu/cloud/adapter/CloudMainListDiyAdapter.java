/*
 * Lists shop columns as DIY rows, where each row shows the column's name and receives that
 * column's package list.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.cloud.item.CloudMainListDiyItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.ColumnsInfo;
import com.evneren.gugu.json2model.cloud.MainListData;

import java.util.List;

public class CloudMainListDiyAdapter extends BucketListAdapter<MainListData> {

	public CloudMainListDiyAdapter(Context ctx,List<MainListData> list) {
		super(ctx, list);
	}

	@Override
	protected View newView(int position, MainListData element) {
		return new CloudMainListDiyItem(getmContext());
	}

	/**
	 * Every element uses the same row type; unlike CloudMineMainListAdapter, this adapter gives
	 * empty columns no separate view.
	 */
	@Override
	protected void bindView(View view, int position, MainListData element) {
		CloudMainListDiyItem item = (CloudMainListDiyItem) view;
		ColumnsInfo columnsInfo = element.getColumnsInfo();
		item.setTitleText(columnsInfo.getName());
		item.setAdapter(columnsInfo.getPackage_list());
	}
}
