/*
 * Grid adapter over a list of comics: each cell shows a cover image loaded from Qiniu at a
 * computed size, plus the title. Tapping the cell's frame records an analytics event with the
 * title and opens H5Activity for that comic.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessMore2GridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list, so it may become null; getCount guards null but
	 * getItem and getView do not.
	 */
	private List lisData = new ArrayList();
	public ChoicenessMore2GridViewAdapter(Context context, List listData) {
		this.context = context;
		lisData = listData;
	}
	/**
	 * Only swaps the reference without notifying observers, so the grid shows the new list only
	 * after something triggers a refresh.
	 */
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_common_choiceness_item, null);
			viewHolder = new ViewHolder();
			viewHolder.gcci_ll_llType1 = (FrameLayout) convertView.findViewById(R.id.gcci_ll_llType1);
			viewHolder.gcci_ll_ivIconTop = (SimpleDraweeView) convertView.findViewById(R.id.gcci_ll_ivIconTop);
			viewHolder.gcci_ll_tvTitleBottom = (TextView) convertView.findViewById(R.id.gcci_ll_tvTitleBottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Elements must be comics. The image is requested one third of the screen width minus 10dp
		// wide and 70dp high: a 1080px screen at density 3 gives (1080 - 30) / 3 = 350 by 210
		// pixels. Title images are always treated as server keys.
		final comics comics = (comics) lisData.get(position);
		// 设置网络图片
		String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + comics.getTitle_image(), (ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(10))/3, ScreenUtil.dpToPx(70));
		viewHolder.gcci_ll_ivIconTop.setImageURI(Uri.parse(imgUrl));
		viewHolder.gcci_ll_tvTitleBottom.setText(comics.getTitle());
		// The position tag is not read by the listener below, which uses the captured comics
		// instead.
		viewHolder.gcci_ll_llType1.setTag(Integer.valueOf(position));
		// A new listener on each bind makes recycled cells open the comic currently shown.
		viewHolder.gcci_ll_llType1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A38, UMEventKey.UM_E38, comics.getTitle());
				H5Activity.open(context,comics); // 打开H5页面
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private FrameLayout gcci_ll_llType1;
		private SimpleDraweeView gcci_ll_ivIconTop;
		private TextView gcci_ll_tvTitleBottom;
	}

}
