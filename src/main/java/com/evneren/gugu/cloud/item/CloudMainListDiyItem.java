/*
 * Section row with a title and a non-scrolling list of DIY packages. setAdapter fills the list and
 * makes each tapped entry open a DIY detail dialog for that package.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.cloud.adapter.CloudDiyAdapter;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.widget.NoScrollListView;

import java.util.List;

public class CloudMainListDiyItem extends LinearLayout {
	private View view;
	private TextView title;
	private NoScrollListView noScrollListView;

	public CloudMainListDiyItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflating with this item as the root makes the title and the list children of the item
		// itself.
		view = inflate(getContext(), R.layout.listview_mainlist_diy_item, this);
		title = (TextView) view.findViewById(R.id.title);
		noScrollListView = (NoScrollListView) view.findViewById(R.id.noScrollListView);

	}

	public void setTitleText(String titleStr) {
		title.setText(titleStr);
	}

	/**
	 * The same list backs the adapter and the click handler, so a tapped position indexes straight
	 * into packageLists.
	 */
	public void setAdapter(final List<PackageList> packageLists) {
		CloudDiyAdapter adapter = new CloudDiyAdapter(getContext(),
				packageLists);
		noScrollListView.setAdapter(adapter);
		
		noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
	            CreateUmengUtil.clickDiyDetail();
	            // A new dialog is built on every tap rather than reused, after the click is
	            // reported to analytics.
	            CloudDIYDetailDialog cloudDIYDetailDialog = new CloudDIYDetailDialog(
						getContext());
				cloudDIYDetailDialog.show(packageLists.get(position));
            }
		});

	}

}
