/*
 * Builds a home-feed section with a titled grid of groups and a "more" button. Tapping a grid item
 * opens ComicStripDetailActivity for that group, and tapping "more" passes the section's
 * ChoicenessNewData to the callback. getView takes the title and the "more" target from
 * getObject(); the list argument only feeds the grid adapter. mPosition is set from outside
 * through setmPosition and decides which pair of analytics events the two taps record.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.ComicStripDetailActivity;
import com.evneren.gugu.adapter.home.HomeGridViewChumanAdapter;
import com.evneren.gugu.adapter.home.HomeGroupAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.model.home.HomeGroups;
import com.evneren.gugu.widget.NestedGridView;

import java.util.List;

public class HomeChumanNiangView extends BaseHomeItemView<List<Object>> {
	/**
	 * Receives the "more" tap. It is called without a null check, so it must be supplied.
	 */
	private HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack;

	/**
	 * Zero selects one pair of analytics events and any other value selects the other pair; it
	 * stays 0 until setmPosition is called.
	 */
	private int mPosition;
	
	public HomeChumanNiangView(Context context, HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack) {
		super(context);
		this.mHomeTradeCallBack = mHomeTradeCallBack;
	}

	@Override
	public View getInflater() {
		return LayoutInflater.from(getContext()).inflate(R.layout.include_home_daily_view, null);
	}

	@Override
	public View getView(List<Object> data) {
		View view = getContextView();
		NestedGridView mNestedGridView = (NestedGridView) view.findViewById(R.id.gridview);

		TextView title = (TextView) view.findViewById(R.id.title_date);
		// getObject() must hold a ChoicenessNewData or this cast throws. A null name is shown as
		// an empty title instead of being passed to setText.
		String name = ((ChoicenessNewData) getObject()).getName();
		title.setText(name == null ? "" : name);

		HomeGridViewChumanAdapter gridViewAdapter = new HomeGridViewChumanAdapter(getContext(), data);
		mNestedGridView.setAdapter(gridViewAdapter);
		mNestedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid returns adapter items, so every entry of the list given to getView must
				// be a HomeGroups for this cast to succeed.
				HomeGroups group = (HomeGroups) parent.getItemAtPosition(position);
				Intent intent = new Intent(getContext(), ComicStripDetailActivity.class);
				// The extra carries the result of copyGroups(), not the adapter's own element.
				intent.putExtra("group",group.copyGroups());
				getContext().startActivity(intent);

				// mPosition is read when the item is tapped, not when the view is built, so a
				// later setmPosition changes which event is recorded.
				if (mPosition == 0) {
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A292);
				} else {
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A294);
				}
			}
		});

		view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHomeTradeCallBack.callBack((ChoicenessNewData) getObject());

				if (mPosition == 0) {
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A293);
				} else {
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A295);
				}
			}
		});
		return view;
	}

	public int getmPosition() {
		return mPosition;
	}

	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}
}
