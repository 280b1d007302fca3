/*
 * Inflates the hot-section layout and binds the given list to its nested grid through
 * HomeGridViewAdapter. The layout's title and "more" views are left as inflated.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.HomeGridViewAdapter;
import com.evneren.gugu.widget.NestedGridView;

import java.util.List;

public class HomeSuperView extends BaseHomeItemView<List<Object>> {

	public HomeSuperView(Context context) {
		super(context);
	}

	@Override
	public View getInflater() {
		return LayoutInflater.from(getContext()).inflate(R.layout.include_home_hot_view, null);
	}

	@Override
	public View getView(List<Object> data) {
		View view = getContextView();
		NestedGridView mNestedGridView = (NestedGridView) view.findViewById(R.id.gridview);
		// A fresh adapter wraps the caller's list on each getView call and replaces any adapter
		// set on this grid earlier.
		HomeGridViewAdapter gridViewAdapter = new HomeGridViewAdapter(getContext(), data);
		mNestedGridView.setAdapter(gridViewAdapter);
		mNestedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		return view;
	}
}
