/*
 * Tile holding one image. setIconImg turns a server path into a full URL and loads it into the
 * drawee, which getSimpleDraweeView exposes for further setup.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.utils.TPUtil;

/**
 * 海报横向gridView item
 * 
 */
public class CloudRecommendHorizontalItem extends FrameLayout {
	private SimpleDraweeView simpleDraweeView;
	private View view;

	public CloudRecommendHorizontalItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		view = inflate(getContext(), R.layout.listview_recommend_horizontal_item_legacy, this);
		simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.icon);

	}

	public void setIconImg(String imgUrl) {
		// The special-phone setup runs on every call, before the image loads, not once at
		// construction.
		if(TPUtil.bSpeicalPhone()){
			TPUtil.setSpecialSimpleDraweeView(simpleDraweeView);
		}
		simpleDraweeView.setImageURI(Uri.parse(TPUtil.cloudSpliceUrl(imgUrl)));
	}
	
	public SimpleDraweeView getSimpleDraweeView(){
		return simpleDraweeView;
	}

}
