/*
 * List row holding one text view for an index label, set through setIndexText or reached directly
 * through getIndex.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class CloudIndexListItem extends FrameLayout {
	private TextView index;

	public CloudIndexListItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = View.inflate(getContext(), R.layout.listview_index_item,
				this);
		index = (TextView) view.findViewById(R.id.index);

	}

	public void setIndexText(String indexStr) {
		index.setText(indexStr);
	}
	
	/**
	 * Returns the view itself, so callers can change more than its text.
	 */
	public TextView getIndex() {
		return index;
	}
}
