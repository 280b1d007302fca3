/*
 * Builds a section on the hot-section layout. It has a grid of HomeGridViewChumanAdapter cells, a
 * fixed title string and a hidden "more" button.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.HomeGridViewChumanAdapter;
import com.evneren.gugu.widget.NestedGridView;

import java.util.List;

public class HomeTodayDetailView extends BaseHomeItemView<List<Object>> {

	public HomeTodayDetailView(Context context) {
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

		HomeGridViewChumanAdapter gridViewAdapter = new HomeGridViewChumanAdapter(getContext(), data);
		mNestedGridView.setAdapter(gridViewAdapter);
		mNestedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		TextView title = (TextView) view.findViewById(R.id.title_date);
		// The title is a literal, not taken from getObject(), so this view needs no bound section
		// object.
		title.setText("2016-3-2");

		// GONE takes the button out of the layout as well as hiding it, which is why no click
		// handler is attached here.
		view.findViewById(R.id.more).setVisibility(View.GONE);

		return view;
	}
}
