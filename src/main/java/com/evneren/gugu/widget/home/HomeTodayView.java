/*
 * Builds a titled section with a grid of comics. Tapping a comic passes it to H5Activity.open, and
 * tapping "more" passes the section's ChoicenessNewData to the callback. The title and the "more"
 * target both come from getObject(), and the list argument feeds only the grid. Each kind of tap
 * also records one analytics event.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.adapter.home.HomeGridThreeViewAdapter;
import com.evneren.gugu.adapter.home.HomeGroupAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.widget.NestedGridView;

import java.util.List;

/**
 * 今日页面view
 */
public class HomeTodayView extends BaseHomeItemView<List<Object>> {

	private HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack;

	public HomeTodayView(Context context, HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack) {
		super(context);
		this.mHomeTradeCallBack = mHomeTradeCallBack;
	}

	@Override
	public View getInflater() {
		return LayoutInflater.from(getContext()).inflate(R.layout.include_home_dailychuman_view, null);
	}

	@Override
	public View getView(List<Object> data) {
		View view = getContextView();
		final NestedGridView mNestedGridView = (NestedGridView) view.findViewById(R.id.gridview);

		TextView title = (TextView) view.findViewById(R.id.title_date);
		// getObject() must be a ChoicenessNewData, and its name goes to setText as it is.
		title.setText(((ChoicenessNewData) getObject()).getName());

		HomeGridThreeViewAdapter gridViewAdapter = new HomeGridThreeViewAdapter(getContext(), data);
		mNestedGridView.setAdapter(gridViewAdapter);
		mNestedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid entries must be comics instances; the whole object, not just an id, is
				// handed to H5Activity.open.
				comics comics = (comics) parent.getItemAtPosition(position);
				H5Activity.open(getContext(), comics);
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A296);
			}
		});

		view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same section object that supplied the title is sent to the callback.
				mHomeTradeCallBack.callBack((ChoicenessNewData) getObject());
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A297);
			}
		});

		return view;
	}
}
