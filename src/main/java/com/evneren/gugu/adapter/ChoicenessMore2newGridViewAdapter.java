/*
 * Grid adapter over HomeGroups: each cell shows the group's name, its summary, and a cover image
 * sized to half the screen width. Tapping the image starts ComicStripDetailActivity with the
 * group's copyGroups() result under the extra key "group".
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.ComicStripDetailActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.home.HomeGroups;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessMore2newGridViewAdapter extends BaseAdapter {
	private Context context;
	private List lisData = new ArrayList();
	
	private int itemWidth;
	
	public ChoicenessMore2newGridViewAdapter(Context context, List listData) {
		this.context = context;
		lisData = listData;
		// Half the screen width, computed once, so the cell sizes do not follow later rotations or
		// width changes.
		itemWidth = ScreenUtil.getWidthPixels() / 2;
	}
	public void setData(List list) { /* 赋值list */
		lisData = list;
	}

	@Override
	public int getCount() {
		return lisData != null ? lisData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lisData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_home_grid_view, null);
			holder = new ViewHolder();

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_name_second = (TextView) convertView.findViewById(R.id.tv_name_second);
			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
			
			// The device-specific adjustment is applied only when the cell view is first created,
			// not on reuse.
			if(TPUtil.bSpeicalPhone()){
				TPUtil.setSpecialSimpleDraweeView(holder.icon);
			}
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final HomeGroups group = (HomeGroups) lisData.get(position);
		
		holder.tv_name.setVisibility(View.VISIBLE);
		holder.tv_name_second.setVisibility(View.VISIBLE);
		
		holder.tv_name.setText(group.getName());
		holder.tv_name_second.setText(group.getSummary());
		
		// The image is itemWidth minus 15dp wide, with a 34:19 aspect ratio: a 1080px screen at
		// density 3 gives 540 - 45 = 495 wide and 495 * 19 / 34 = 276 high after integer division.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth - ScreenUtil.dpToPx(15),(itemWidth - ScreenUtil.dpToPx(15))*19/34);
		holder.icon.setLayoutParams(params);
		
		Uri loadUri = null;
		String str = group.getTitle_image();
		// Three cases: an empty title image gets an empty Uri, a value containing "http" is used
		// as given, and anything else is appended to the Qiniu server URL.
		if(TPUtil.isStrEmpty(str)){
			loadUri = Uri.parse("");
		}else if(str.contains("http")){
			loadUri = Uri.parse(str);
		}else{
			loadUri = Uri.parse(String.format("%s%s", API.getQiniuServerURL(),group.getTitle_image()));
		}
		
		holder.icon.setTag(position);
		holder.icon.setImageURI(loadUri);
		
		// Only the image is clickable; the listener captures this position's group, so recycled
		// cells open the right one.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ComicStripDetailActivity.class);
				intent.putExtra("group",group.copyGroups());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class ViewHolder{
		TextView tv_name;
		TextView tv_name_second;
		SimpleDraweeView icon;
	}
}
