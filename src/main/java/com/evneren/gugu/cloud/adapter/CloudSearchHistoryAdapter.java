/*
 * Lists past search tags as one text row per ShopTag, showing its title.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.cloud.item.CloudSearchHistoryItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.model.tag.ShopTag;

import java.util.List;

public class CloudSearchHistoryAdapter extends BucketListAdapter<ShopTag> {

	public CloudSearchHistoryAdapter(Context ctx, List<ShopTag> list) {
		super(ctx, list);
	}

	@Override
	protected View newView(int position, ShopTag element) {
		return new CloudSearchHistoryItem(getmContext());
	}

	/**
	 * Only the title is bound, and the adapter sets no click listener on the row.
	 */
	@Override
	protected void bindView(View view, int position, ShopTag element) {
		CloudSearchHistoryItem item = (CloudSearchHistoryItem) view;
		item.setTextString(element.getTitle());

	}

}
