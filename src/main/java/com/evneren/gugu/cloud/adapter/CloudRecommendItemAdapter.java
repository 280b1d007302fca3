/*
 * Shows each resource's thumbnail as a centred square tile, width by width pixels, with no
 * margins, unlike CloudDetailAdapter.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.cloud.item.CloudRecommendHorizontalItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.ResList;

import java.util.List;

public class CloudRecommendItemAdapter extends BucketListAdapter<ResList> {

	private int width;

	public CloudRecommendItemAdapter(Context ctx, List<ResList> list,int width) {
		super(ctx, list);
		this.width = width;
	}
	
	/**
	 * Layout params are set only at creation, so every tile shares the constructor's width and
	 * bindView just changes the image; a width of 0 gives zero-size tiles.
	 */
	@Override
	protected View newView(int position, ResList element) {
		
		CloudRecommendHorizontalItem item = new CloudRecommendHorizontalItem(getmContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
		layoutParams.gravity = Gravity.CENTER;
		item.getSimpleDraweeView().setLayoutParams(layoutParams);
		return item;
	}

	@Override
	protected void bindView(View view, int position, ResList element) {
		
		CloudRecommendHorizontalItem item = (CloudRecommendHorizontalItem) view;
		item.setIconImg(element.getThumbnail());
	}

}
