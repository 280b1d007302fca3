/*
 * Binds comics to two-column grid cells that show a cover image and, while showTag is on, the
 * title and an intro line. Rows are recycled through a ViewHolder tag, and every bind rewrites
 * visibility, size and image. Unlike the other grid adapters, it applies no special-phone setup on
 * inflation. An item without a title image shows a fixed placeholder image.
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
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class HomeGridViewAdapter extends STBaseAdapter<Object> {

	private boolean showTag = true;
	/**
	 * Half the screen width, read once per adapter instance.
	 */
	private int itemWidth  = ScreenUtil.getWidthPixels()/2;
	
	public HomeGridViewAdapter(Context context, List<Object> arrayList) {
		super(context, arrayList);
	}

	@Override
	public comics getItem(int position) {
		return (comics) super.getItem(position);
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
						
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		comics homeGroupsItem = getItem(position);
		// Both branches set visibility, so a recycled row never keeps a previous item's hidden or
		// shown state.
		if (showTag) {
			viewHolder.tv_name.setVisibility(View.VISIBLE);
			viewHolder.tv_name_second.setVisibility(View.VISIBLE);
			viewHolder.tv_name.setText(homeGroupsItem.getTitle());
			viewHolder.tv_name_second.setText(homeGroupsItem.getIntro());
			// An empty intro hides the second line while the title stays visible.
			if (TPUtil.isStrEmpty(homeGroupsItem.getIntro())) {
				viewHolder.tv_name_second.setVisibility(View.GONE);
			}else {
				viewHolder.tv_name_second.setVisibility(View.VISIBLE);
			}
			
		} else {
			viewHolder.tv_name.setVisibility(View.GONE);
			viewHolder.tv_name_second.setVisibility(View.GONE);
		}
		
		// With itemWidth 540 and dpToPx(15) of 45, the image is 495 px wide and 495*5/8 = 309 px
		// tall.
		viewHolder.icon.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-ScreenUtil.dpToPx(15),(itemWidth-ScreenUtil.dpToPx(15))*5/8));
		
		Uri uri = null;
		String string = homeGroupsItem.getTitle_image();
		if (TPUtil.isStrEmpty(string)) {
			// An empty path loads this fixed placeholder image instead of leaving the cell blank.
			uri = Uri.parse("http://images.example/app/comics/titles/image_3572_e1cbba3c539845248c267b41b4dd599e.jpg");
		} else if (string.contains("http")) {
			// Any path containing "http" is taken as complete; other paths are joined to the
			// server base URL.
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
