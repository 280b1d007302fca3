/*
 * Lists recommended packages, showing DIY packages as CloudDiyItem and all others as
 * CloudRecommendItem rows of the given width. Clicking a DIY row opens CloudDIYDetailDialog for
 * its package id, while package rows pass their back events on to an optional OnBackListener. The
 * from value changes behaviour only when it is 2: search clicks are reported and package rows get
 * a different source.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.cloud.item.CloudDiyItem;
import com.evneren.gugu.cloud.item.CloudRecommendItem;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.json2model.cloud.PackageList;

import java.util.List;

public class CloudRecommendAdapter extends BucketListAdapter<PackageList> {

	private int width;
	private int from;
	/**
	 * Optional, and when it is null, back events from rows are dropped.
	 */
	private OnBackListener onBackListener;

	public interface OnBackListener {
		public void onBack();
	}

	/**
	 * width and from both stay 0 here, so package rows are built with width 0 and behave as
	 * non-search rows.
	 */
	public CloudRecommendAdapter(Context ctx, List<PackageList> list) {
		super(ctx, list);
	}
	
	public CloudRecommendAdapter(Context ctx, List<PackageList> list,int width) {
		super(ctx, list);
		this.width = width;
	}
	
	public CloudRecommendAdapter(Context ctx, List<PackageList> list,int width,int from) {
		super(ctx, list);
		this.width = width;
		this.from = from;
	}
	
	public void setOnBackListener(OnBackListener onBackListener){
		this.onBackListener = onBackListener;
	}

	private static final int PACKAGE = 0;
	private static final int DIY = 1;

	/**
	 * A package with a non-null DIY part becomes a DIY row, whatever its other fields hold.
	 */
	@Override
	public int getItemViewType(int position) {
		PackageList mainListData = getItem(position);
		PackageList.DIYpackage diy_package = mainListData.getDiy_package();
		if (diy_package != null) {
			return DIY;
		} else {
			return PACKAGE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	protected View newView(int position, PackageList element) {
		View view = getItemViewType(position) == DIY?new CloudDiyItem(
				getmContext()):new CloudRecommendItem(getmContext(),width);
		return view;
	}

	@Override
	protected void bindView(View view, int position, PackageList element) {
		if (getItemViewType(position) == PACKAGE) {
			packageItem(view, position, element);
		} else if (getItemViewType(position) == DIY) {
			diyItem(view, position, element);
		}
	}

	private void diyItem(View view, int position, final PackageList element) {
		CloudDiyItem item = (CloudDiyItem) view;
		item.setTitleText(element.getName());
		if(element.getHas_buy() == 0){
			item.setPrice(element.getPrice());
		}
		item.setTitleImg(element.getTitle_image());
		// The listener captures element, so each bind replaces it with one for the current
		// package.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 2: 来自搜索
				if(from == 2){
					CreateUmengUtil.clickSearchContent();
				}
				CloudDIYDetailDialog cloudDIYDetailDialog = new CloudDIYDetailDialog(getmContext());
				cloudDIYDetailDialog.show(String.valueOf(element.getPackage_id()));
			}
		});

	}

	private void packageItem(View view, int position,
			PackageList element) {
		CloudRecommendItem item = (CloudRecommendItem) view;
		item.getTitle().setText(element.getName());
		item.setPrice(element.getPrice());
		item.setOnClickMore(element);
		item.setOnBackListener(new CloudRecommendItem.OnBackListener() {
			@Override
			public void onBack() {
				if(onBackListener != null){
					onBackListener.onBack();
				}
			}
		});
		// For search (from 2) the row is given source 4 together with the from value; otherwise
		// the one-argument setup is used.
		if(from == 2){
			item.setFrom(4);
			item.setHorizontalListViewAdapter(element,from);
		}else{
			item.setHorizontalListViewAdapter(element);
		}
	}
}
