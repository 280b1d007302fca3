/*
 * Lists purchasable packages, showing each one's name, title image and price.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.cloud.item.CloudDiyItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.PackageList;

import java.util.List;

public class CloudDiyAdapter extends BucketListAdapter<PackageList> {

	public CloudDiyAdapter(Context ctx, List<PackageList> list) {
		super(ctx, list);
	}

	@Override
	protected View newView(int position, PackageList element) {
		return new CloudDiyItem(getmContext());
	}

	/**
	 * A bought package (has_buy 1) is shown with price 0 rather than its real price; for example,
	 * a package priced 30 that was already bought shows 0.
	 */
	@Override
	protected void bindView(View view, int position, PackageList element) {

		CloudDiyItem item = (CloudDiyItem) view;
		item.setTitleText(element.getName());
		// 0 未购买, 1 已购买
		if (element.getHas_buy() == 0) {
			item.setPrice(element.getPrice());
			
		}else if(element.getHas_buy() == 1){
			item.setPrice(0);
		}
		item.setTitleImg(element.getTitle_image());
	}

}
