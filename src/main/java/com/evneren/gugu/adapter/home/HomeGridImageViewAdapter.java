/*
 * Binds ChoicenessNewData items to two-column grid cells that show only an image, because both
 * text lines are always hidden. Items arrive through STBaseAdapter as Object and getItem casts
 * them, so the list must hold only ChoicenessNewData. The image URI comes from the item's title
 * image path, which is used either as a full URL or joined to the server base URL.
 */
package com.evneren.gugu.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.base.STBaseAdapter;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class HomeGridImageViewAdapter extends STBaseAdapter<Object> {

	private boolean showTag = true;
	/**
	 * Half the screen width, read once when the adapter is created.
	 */
	private int itemWidth  = ScreenUtil.getWidthPixels()/2;
	
	public HomeGridImageViewAdapter(Context context, List<Object> arrayList) {
		super(context, arrayList);
	}

	@Override
	public ChoicenessNewData getItem(int position) {
		return (ChoicenessNewData) super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getInflaterView(R.layout.adapter_item_home_grid_view);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_name_second = (TextView) convertView.findViewById(R.id.tv_name_second);
			viewHolder.icon = (SimpleDraweeView)convertView.findViewById(R.id.iv_icon);
			// This setup runs only when a row is first inflated; recycled rows keep it.
			if (TPUtil.bSpeicalPhone()) {
				TPUtil.setSpecialSimpleDraweeView(viewHolder.icon);
			}
						
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChoicenessNewData homeGroupsItem = getItem(position);
		viewHolder.tv_name.setVisibility(View.GONE);
		viewHolder.tv_name_second.setVisibility(View.GONE);
		
		// The image is itemWidth less 15 dp wide with a 5:8 height; with itemWidth 540 and
		// dpToPx(15) of 45, it is 495 by 495*5/8 = 309 px, multiplying before dividing to keep
		// integer precision.
		viewHolder.icon.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-ScreenUtil.dpToPx(15),(itemWidth-ScreenUtil.dpToPx(15))*5/8));
		
		Uri uri = null;
		String string = homeGroupsItem.getTitle_image();
		if (TPUtil.isStrEmpty(string)) {
			uri = Uri.parse("");
		} else if (string.contains("http")) {
			uri = Uri.parse(string);
		} else {
			uri = Uri.parse(String.format("%s%s",API.getQiniuServerURL(), homeGroupsItem.getTitle_image()));
		}

		viewHolder.icon.setImageURI(uri);
		return convertView;
	}

	public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}

	private class ViewHolder {
		SimpleDraweeView icon;
		TextView tv_name;
		TextView tv_name_second;
	}


}
