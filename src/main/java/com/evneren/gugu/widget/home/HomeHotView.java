/*
 * Builds the hot-topics section. It shows a grid of topic text cells, and tapping one opens
 * TopicNewActivity by the topic's id. The title comes from the section's ChoicenessNewData, and
 * the "more" button hands that same object to the callback. Each kind of tap also records one
 * analytics event. The list argument feeds only the grid; getObject() supplies the title and the
 * "more" target.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.topic.TopicNewActivity;
import com.evneren.gugu.adapter.home.HomeGridTextViewAdapter;
import com.evneren.gugu.adapter.home.HomeGroupAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.model.home.HomeTopics;
import com.evneren.gugu.widget.NestedGridView;

import java.util.List;

/**
 * 热门话题view
 */
public class HomeHotView extends BaseHomeItemView<List<Object>> {

	/**
	 * Used only by the "more" button, which calls it without a null check.
	 */
	private HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack;

	public HomeHotView(Context context, HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack) {
		super(context);
		this.mHomeTradeCallBack = mHomeTradeCallBack;
	}

	@Override
	public View getInflater() {
		return LayoutInflater.from(getContext()).inflate(R.layout.include_home_hot_view, null);
	}

	@Override
	public View getView( List<Object> data) {
		View view = getContextView();
		NestedGridView mNestedGridView = (NestedGridView) view.findViewById(R.id.gridview);

		HomeGridTextViewAdapter gridViewAdapter = new HomeGridTextViewAdapter(getContext(), data);
		mNestedGridView.setAdapter(gridViewAdapter);
		mNestedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter items must be HomeTopics; only the id is passed on to
				// TopicNewActivity.open.
				HomeTopics homeTopics = (HomeTopics) parent.getItemAtPosition(position);
				TopicNewActivity.open(getContext(), homeTopics.getId());
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A298);
			}
		});

		TextView title = (TextView) view.findViewById(R.id.title_date);
		// getObject() must be a ChoicenessNewData. A null name is shown as an empty string.
		String name = ((ChoicenessNewData) getObject()).getName();
		title.setText(name == null ? "" : name);

		view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getObject() is read when the button is tapped, so the callback gets the object
				// the view holds at that moment.
				mHomeTradeCallBack.callBack((ChoicenessNewData) getObject());
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A299);
			}
		});

		return view;
	}
}
