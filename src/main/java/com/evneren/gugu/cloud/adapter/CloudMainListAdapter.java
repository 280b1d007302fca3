/*
 * Lists shop columns, where each row shows a column's name and receives that column's package list
 * as the data for its own inner list.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.cloud.item.CloudMainListItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.MainListData;

import java.util.List;

public class CloudMainListAdapter extends BucketListAdapter<MainListData> {

	public CloudMainListAdapter(Context ctx,List<MainListData> list) {
		super(ctx, list);
	}

	@Override
	protected View newView(int position, MainListData element) {
		return new CloudMainListItem(getmContext());
	}

	/**
	 * Each bind hands the row this column's package list, so a recycled row shows the new column's
	 * packages.
	 */
	@Override
	protected void bindView(View view, int position, MainListData element) {
		CloudMainListItem item = (CloudMainListItem) view;
		item.setTitleText(element.getColumnsInfo().getName());
		item.setListViewAdapter(element.getColumnsInfo().getPackage_list());
	}

}
