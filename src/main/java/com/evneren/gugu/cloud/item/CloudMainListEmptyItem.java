/*
 * Section row with a title and an empty-state text taken from its layout; only the title is set
 * from code.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class CloudMainListEmptyItem extends FrameLayout {
	private TextView title;
	private TextView empty;

	public CloudMainListEmptyItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = View.inflate(getContext(),
				R.layout.listview_mainlist_empty_item, this);
		title = (TextView) view.findViewById(R.id.title);
		// Looked up at construction, but this class sets no text on it, so it shows what the
		// layout defines.
		empty = (TextView) view.findViewById(R.id.empty);
		
	}
	public void setTitleText(String titleStr) {
		title.setText(titleStr);
	}

}
