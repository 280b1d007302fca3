/*
 * Row that shows one search-history text, set through setTextString.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class CloudSearchHistoryItem extends FrameLayout {

	private TextView text;

	public CloudSearchHistoryItem(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Attaching the layout to this item makes the text view its child, so it can be found
		// here.
		View view = inflate(getContext(),
				R.layout.listview_cloud_search_history_item, this);
		text = (TextView) view.findViewById(R.id.text);

	}
	public void setTextString(String textString) {
		text.setText(textString);
	}
	
}
