/*
 * Shows each resource's thumbnail as a square tile of the given pixel width, centred, with 10 dp
 * of margin above and below.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.cloud.item.CloudRecommendHorizontalItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

public class CloudDetailAdapter extends BucketListAdapter<ResList> {

	private int width;

	public CloudDetailAdapter(Context ctx, List<ResList> list,int width) {
		super(ctx, list);
		this.width = width;
	}
	
	/**
	 * Size and margins are fixed here when the view is created. bindView only swaps the image, so
	 * a reused view keeps them, and width has no setter after construction.
	 */
	@Override
	protected View newView(int position, ResList element) {
		CloudRecommendHorizontalItem item = new CloudRecommendHorizontalItem(getmContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.bottomMargin = ScreenUtil.dpToPx(10);
		layoutParams.topMargin = ScreenUtil.dpToPx(10);
		item.getSimpleDraweeView().setLayoutParams(layoutParams);
		return item;
	}

	@Override
	protected void bindView(View view, int position, ResList element) {
		
		CloudRecommendHorizontalItem item = (CloudRecommendHorizontalItem) view;
		item.setIconImg(element.getThumbnail());
	}

}
