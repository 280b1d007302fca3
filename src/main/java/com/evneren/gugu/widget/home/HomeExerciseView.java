/*
 * Builds a home section with a grid of image entries. Each tap passes the tapped ChoicenessNewData
 * to the shared callback and records an analytics event that carries the entry's name. This
 * section reads no title and sets no "more" handler; every action goes through item clicks.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.HomeGridImageViewAdapter;
import com.evneren.gugu.adapter.home.HomeGroupAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.widget.NestedGridView;

import java.util.List;

/**
 * 习作专区view
 */
public class HomeExerciseView extends BaseHomeItemView<List<Object>> {
	/**
	 * Receives each tapped entry and is called without a null check.
	 */
	private HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack;
	public HomeExerciseView(Context context, HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack) {
		super(context);
		this.mHomeTradeCallBack = mHomeTradeCallBack;
	}

	@Override
	public View getInflater() {
		return LayoutInflater.from(getContext()).inflate(R.layout.include_home_exercise_view,null);
	}


	@Override
	public View getView(List<Object> data) {
		View view = getContextView();
		NestedGridView mNestedGridView = (NestedGridView) view.findViewById(R.id.gridview);
		HomeGridImageViewAdapter gridViewAdapter = new HomeGridImageViewAdapter(getContext(),data);
		// Tag display is turned off on the adapter for this section only.
		gridViewAdapter.setShowTag(false);
		mNestedGridView.setAdapter(gridViewAdapter);
		mNestedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition's result is cast to ChoicenessNewData, so the adapter must
				// expose entries of that type or the tap throws.
				ChoicenessNewData choicenessNewData = (ChoicenessNewData) parent.getItemAtPosition(position);
				mHomeTradeCallBack.callBack(choicenessNewData);

				String desc = choicenessNewData.getName();
				// The entry's name is sent as the value under UM_E300, so events can be split by
				// which entry was tapped.
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A300, UMEventKey.UM_E300, desc);

			}
		});
		return view;
	}
}
