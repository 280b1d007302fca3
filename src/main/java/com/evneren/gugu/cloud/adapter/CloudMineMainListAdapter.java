/*
 * Lists the user's own columns and picks one of three row kinds for each: an empty placeholder, a
 * clothing-style DIY row or a regular package row. getItemViewType decides the kind, and newView
 * and bindView both switch on it, so the view that is created and the way it is bound always
 * agree.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.cloud.item.CloudMainListDiyItem;
import com.evneren.gugu.cloud.item.CloudMainListEmptyItem;
import com.evneren.gugu.cloud.item.CloudMainListItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.MainListData;
import com.evneren.gugu.json2model.cloud.PackageList;

import java.util.List;

public class CloudMineMainListAdapter extends BucketListAdapter<MainListData> {
	
	public CloudMineMainListAdapter(Context ctx,List<MainListData> list) {
		super(ctx, list);
	}
	
	private static final int EMPTY = 0;
	private static final int PACKAGE = 1;
	private static final int DIY = 2;

	/**
	 * Emptiness is checked before the name, so a clothing column with no packages is EMPTY. A
	 * non-empty column named 服装 is DIY, and any other non-empty column, such as one named 背景, is
	 * PACKAGE.
	 */
	@Override
	public int getItemViewType(int position) {
		MainListData mainListData = getItem(position);
		List<PackageList> package_list = mainListData.getColumnsInfo().getPackage_list();
		if(package_list == null || package_list.size() == 0){
			return EMPTY;
		}else {
			String name = mainListData.getColumnsInfo().getName();
			if("服装".equals(name)){
				return DIY;
			}else{
				return PACKAGE;
			}
		}
	}
	
	/**
	 * Must match the three type constants 0 to 2 so the list keeps a separate recycle pool for
	 * each kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	protected View newView(int position, MainListData element) {
		ViewGroup view;
		switch (getItemViewType(position)) {
		case PACKAGE:
			view = new CloudMainListItem(getmContext());
			break;
		case DIY:
			view = new CloudMainListDiyItem(getmContext());
			break;
		default:
			view = new CloudMainListEmptyItem(getmContext());
			break;
		}
		return view;
	}

	
	@Override
	protected void bindView(View view, int position, MainListData element) {
		switch (getItemViewType(position)) {
		case PACKAGE:
			packageItem(view, position, element);
			break;
		case DIY:
			diyItem(view,position,element);
			break;
		default:
			emptyItem(view, position, element);
			break;
		}
	}


	private void diyItem(View view,int position, MainListData element) {
		CloudMainListDiyItem item = (CloudMainListDiyItem) view;
		item.setTitleText(element.getColumnsInfo().getName());
		item.setAdapter(element.getColumnsInfo().getPackage_list());
	}
	
	
	private void packageItem(View view,int position, MainListData element) {
		CloudMainListItem item = (CloudMainListItem) view;
		item.setTitleText(element.getColumnsInfo().getName());
		item.setListViewAdapter(element.getColumnsInfo().getPackage_list());
	}
	
	/**
	 * Empty rows show only the column name.
	 */
	private void emptyItem(View view,int position, MainListData element) {
		CloudMainListEmptyItem emptyItem = (CloudMainListEmptyItem) view;
		emptyItem.setTitleText(element.getColumnsInfo().getName());
	}

}
