/*
 * Row view for one DIY package that shows a title, an image loaded from a spliced URL, and either
 * a numeric price or an apply label.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.utils.TPUtil;

/**
 * diy商品item
 * 
 */
public class CloudDiyItem extends LinearLayout {
	private View view;
	private TextView title;
	private TextView apply;
	private TextView price;
	private SimpleDraweeView simpleDraweeView;
	
	public CloudDiyItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		view = inflate(getContext(), R.layout.listview_diy_item, this);
		title = (TextView) view.findViewById(R.id.title);
		apply = (TextView) view.findViewById(R.id.apply);
		price = (TextView) view.findViewById(R.id.price);
		simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.diy_package_icon);
		// On phones flagged by TPUtil.bSpeicalPhone, the drawee gets its special setup once, at
		// construction.
		if(TPUtil.bSpeicalPhone()){
			TPUtil.setSpecialSimpleDraweeView(simpleDraweeView);
		}
	}

	public void setTitleText(String titleStr) {
		title.setText(titleStr);
	}
	
	public void setPrice(int prices) {
		// A price of 0 swaps the price for the apply label. Any other value, such as 15, shows
		// "15" and hides the label.
		if (prices == 0) {
			price.setVisibility(View.GONE);
			apply.setVisibility(View.VISIBLE);

		} else {
			price.setVisibility(View.VISIBLE);
			apply.setVisibility(View.GONE);
			price.setText(String.valueOf(prices));
		}
	}
	//设置图片
	public void setTitleImg(String imgUrl) {
		// The server path is turned into a full URL before Fresco parses and loads it.
		imgUrl = TPUtil.cloudSpliceUrl(imgUrl);
		simpleDraweeView.setImageURI(Uri.parse(imgUrl));
	}

	
}
