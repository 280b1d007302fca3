/*
 * Lists search results, showing each package as a CloudRecommendItem row fixed at 70 dp width,
 * with its name and inner list.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.cloud.item.CloudRecommendItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

public class CloudSearchAdapter extends BucketListAdapter<PackageList> {

	public CloudSearchAdapter(Context ctx, List<PackageList> list) {
		super(ctx, list);
	}

	@Override
	protected View newView(int position, PackageList element) {
		return new CloudRecommendItem(getmContext(),ScreenUtil.dpToPx(70));
	}

	/**
	 * Unlike CloudRecommendAdapter, this sets no price, back listener or source on the row.
	 */
	@Override
	protected void bindView(View view, int position, PackageList element) {
		
		CloudRecommendItem item = (CloudRecommendItem) view;
		item.getTitle().setText(element.getName());
		item.setOnClickMore(element);
		item.setHorizontalListViewAdapter(element);
		
	}

}
