/*
 * Binds comics to three-column grid cells that show a cover image and, while showTag is on, the
 * title and an intro line. getView recycles rows through a ViewHolder kept as the view's tag. It
 * sizes the image from a third of the screen width and picks the image URI from the title image
 * path. getItem casts each element, so the list must hold only comics.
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

/**
 * 漫画
 */
public class HomeGridThreeViewAdapter extends STBaseAdapter<Object> {

	private boolean showTag = true;
	/**
	 * A third of the screen width, read once per adapter instance.
	 */
	private int itemWidth  = ScreenUtil.getWidthPixels()/3;
	
	public HomeGridThreeViewAdapter(Context context, List<Object> arrayList) {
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
			convertView = getInflaterView(R.layout.adapter_item_home_grid_three_view);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_name_second = (TextView) convertView.findViewById(R.id.tv_name_second);
			viewHolder.icon = (SimpleDraweeView)convertView.findViewById(R.id.iv_icon);
			if (TPUtil.bSpeicalPhone()) {
				// This is applied only when a row is first inflated, not on each bind.
				TPUtil.setSpecialSimpleDraweeView(viewHolder.icon);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		comics homeGroupsItem = getItem(position);
		// Visibility is set in both branches because a recycled row may still carry the state
		// another item left on it.
		if (showTag) {
			viewHolder.tv_name.setVisibility(View.VISIBLE);
			viewHolder.tv_name_second.setVisibility(View.VISIBLE);
			viewHolder.tv_name.setText(homeGroupsItem.getTitle());
			viewHolder.tv_name_second.setText(homeGroupsItem.getIntro());
			// An empty intro hides the second line, so only the title shows.
			if (TPUtil.isStrEmpty(homeGroupsItem.getIntro())) {
				viewHolder.tv_name_second.setVisibility(View.GONE);
			}else {
				viewHolder.tv_name_second.setVisibility(View.VISIBLE);
			}
			
		} else {
			viewHolder.tv_name.setVisibility(View.GONE);
			viewHolder.tv_name_second.setVisibility(View.GONE);
		}
		
		// With itemWidth 360 and dpToPx(10) of 30, the image is 330 px wide and 330*19/34 = 184 px
		// tall after integer division.
		viewHolder.icon.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth-ScreenUtil.dpToPx(10),(itemWidth-ScreenUtil.dpToPx(10))*19/34));
		
		Uri uri = null;
		String string = homeGroupsItem.getTitle_image();
		// Empty paths are handled first; any other path containing "http" is used whole, and the
		// rest are appended to the server base URL.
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
		// The flag takes effect on the next getView, so rows already on screen keep their text
		// until the adapter is notified.
		this.showTag = showTag;
	}

	private class ViewHolder {
		SimpleDraweeView icon;
		TextView tv_name;
		TextView tv_name_second;
	}
}
