/*
 * Binds HomeGroups items to two-column grid cells that show an image and, while showTag is on, the
 * group's name and summary. Rows are recycled through a ViewHolder tag. The image keeps a 19:34
 * height-to-width ratio from half the screen width. Its URI comes from the title image path, used
 * as a full URL or joined to the server base URL.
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
import com.evneren.gugu.model.home.HomeGroups;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

/**
 * 首页 兔子们的二次元
 */
public class HomeGridViewChumanAdapter extends STBaseAdapter<Object> {

	private boolean showTag = true;
	/**
	 * Half the screen width, read once when the adapter is created.
	 */
	private int itemWidth  = ScreenUtil.getWidthPixels()/2;
	
	public HomeGridViewChumanAdapter(Context context, List<Object> arrayList) {
		super(context, arrayList);
	}

	@Override
	public HomeGroups getItem(int position) {
		return (HomeGroups) super.getItem(position);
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
			if (TPUtil.bSpeicalPhone()) {
				// This special setup runs only on first inflation of a row.
				TPUtil.setSpecialSimpleDraweeView(viewHolder.icon);
			}
						
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HomeGroups homeGroupsItem = getItem(position);
		// Unlike the comics adapters, the summary line stays visible even when the summary is
		// empty.
		if (showTag) {
			viewHolder.tv_name.setVisibility(View.VISIBLE);
			viewHolder.tv_name_second.setVisibility(View.VISIBLE);
			viewHolder.tv_name.setText(homeGroupsItem.getName());
			viewHolder.tv_name_second.setText(homeGroupsItem.getSummary());
			
		} else {
			viewHolder.tv_name.setVisibility(View.GONE);
			viewHolder.tv_name_second.setVisibility(View.GONE);
		}
		
		// With itemWidth 540 and dpToPx(15) of 45, the image is 495 px wide and 495*19/34 = 276 px
		// tall after integer division.
		viewHolder.icon.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-ScreenUtil.dpToPx(15),(itemWidth-ScreenUtil.dpToPx(15))*19/34));
		
		Uri uri = null;
		String string = homeGroupsItem.getTitle_image();
		// Empty paths are checked before the "http" test; any path containing "http" is used
		// whole, and the rest are prefixed with the server URL.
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
		TextView tv_name;
		TextView tv_name_second;
		SimpleDraweeView icon;
	}
}
