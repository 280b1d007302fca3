/*
 * Inflates the daily section layout and binds the given list to its nested grid through
 * HomeGridThreeViewAdapter.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.HomeGridThreeViewAdapter;
import com.evneren.gugu.widget.NestedGridView;

import java.util.List;

/**
 * 每日出漫view
 */
public class HomeDailyChumanView extends BaseHomeItemView<List<Object>> {

	public HomeDailyChumanView(Context context) {
		super(context);
	}

	@Override
	public View getInflater() {
		return LayoutInflater.from(getContext()).inflate(R.layout.include_home_dailychuman_view, null);
	}

	@Override
	public View getView(List<Object> data) {
		// The returned root must contain R.id.gridview; otherwise findViewById yields null and
		// setAdapter throws.
		View view = getContextView();
		NestedGridView mNestedGridView = (NestedGridView) view.findViewById(R.id.gridview);
		// A new adapter wrapping the caller's list is built on every getView call and replaces any
		// adapter set on this grid before.
		HomeGridThreeViewAdapter gridViewAdapter = new HomeGridThreeViewAdapter(getContext(), data);
		mNestedGridView.setAdapter(gridViewAdapter);
		mNestedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		return view;
	}
}
