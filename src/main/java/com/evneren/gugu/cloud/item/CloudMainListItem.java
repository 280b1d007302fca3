/*
 * Section row with a title and a non-scrolling list of packages. It uses the same adapter as the
 * featured page, but passes 50dp in pixels where the page passes 70dp.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.cloud.adapter.CloudRecommendAdapter;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.widget.NoScrollListView;

import java.util.List;

public class CloudMainListItem extends FrameLayout {
	private TextView title;
	private NoScrollListView noScrollListView;

	public CloudMainListItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflating with this item as the root attaches the layout, so the item is the parent of
		// the title and the list.
		View view = View.inflate(getContext(), R.layout.listview_mainlist_item,
				this);
		title = (TextView) view.findViewById(R.id.title);
		noScrollListView = (NoScrollListView) view
				.findViewById(R.id.noScrollListView);

	}

	public void setTitleText(String titleStr) {
		title.setText(titleStr);
	}

	public void setListViewAdapter(List<PackageList> packageLists) {
		// A null list is ignored and leaves whatever adapter the list already had. An empty list
		// still sets a new adapter.
		if (packageLists != null) {
			CloudRecommendAdapter adapter = new CloudRecommendAdapter(
					getContext(), packageLists, ScreenUtil.dpToPx(50));
			noScrollListView.setAdapter(adapter);
		}
	}
}
