/*
 * Lists named index entries and draws selected entries with a highlighted background and white
 * text.
 */
package com.evneren.gugu.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.cloud.item.CloudIndexListItem;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.IndexData;

import java.util.List;

public class CloudIndexListAdapter extends BucketListAdapter<IndexData>{
	
	public CloudIndexListAdapter(Context ctx, List<IndexData> list) {
		super(ctx, list);
	}

	private static final int INDEX_SELECT = 0;
	private static final int INDEX_UNSELECT = 1;
	/**
	 * The selected flag becomes the view type, so the list recycles selected and unselected rows
	 * separately. The styling set once in newView then stays correct on reused rows.
	 */
	@Override
	public int getItemViewType(int position) {
		IndexData indexData = getItem(position);
		return indexData.isSelect()?INDEX_SELECT:INDEX_UNSELECT;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	protected View newView(int position, IndexData element) {
		CloudIndexListItem item = new CloudIndexListItem(getmContext());
		switch (getItemViewType(position)) {
		case INDEX_SELECT:
			item.getIndex().setBackgroundResource(R.drawable.text_index_select_bg);
			item.getIndex().setTextColor(getmContext().getResources().getColor(R.color.white));
			break;
		// Unselected rows keep the item's default look.
		case INDEX_UNSELECT:
			break;
		}
		
		return item;
	}

	/**
	 * Only the text changes on each bind, because the row's look depends only on its view type.
	 */
	@Override
	protected void bindView(View view, int position, IndexData element) {
		CloudIndexListItem indexItem = (CloudIndexListItem) view;
		indexItem.setIndexText(element.getName());
	}

}
