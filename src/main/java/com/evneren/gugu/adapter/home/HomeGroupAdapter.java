/*
 * Builds each home-page section as a new view chosen by the item's numeric category. Category 0
 * builds HomeTodayView with the item's comics, 6 builds HomeChumanNiangView with its groups, and 7
 * builds HomeHotView with its topics. Each of these views receives the callback stored by
 * setmHomeTradeCallBack, so that setter must run before rows are drawn for the views to get it.
 */
package com.evneren.gugu.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.adapter.home.base.STBaseGroupAdapter;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.widget.home.BaseHomeItemView;
import com.evneren.gugu.widget.home.HomeChumanNiangView;
import com.evneren.gugu.widget.home.HomeHotView;
import com.evneren.gugu.widget.home.HomeTodayView;

import java.util.List;

/**
 * 首页分组
 */
public class HomeGroupAdapter extends STBaseGroupAdapter<Object> {

	private IHomeCallBack mHomeTradeCallBack;

	public HomeGroupAdapter(Context context, List<Object> list) {
		super(context, list);
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		// Every list element must be a ChoicenessNewData, or this cast throws ClassCastException.
		ChoicenessNewData info = (ChoicenessNewData) getItem(position);
		BaseHomeItemView baseHomeItemView = null;
		// The category arrives as a string; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int category =  Integer.parseInt(info.getCategory());
		switch (category) {
		case 0://今日推荐
			HomeTodayView homeTodayView = new HomeTodayView(getContext(), mHomeTradeCallBack);
			baseHomeItemView = homeTodayView;
			break;
		case 6:
			HomeChumanNiangView homeChumanNiangView = new HomeChumanNiangView(getContext(), mHomeTradeCallBack);
			baseHomeItemView = homeChumanNiangView;
			// Only this section view is told its list position.
			homeChumanNiangView.setmPosition(position);
			break;
		case 7://topic
			HomeHotView homeHotView = new HomeHotView(getContext(), mHomeTradeCallBack);
			baseHomeItemView = homeHotView;
			break;
		default:
			break;
		}
		// For any other category no view is built, and the incoming convertView, which may be null
		// or a recycled section, is returned unchanged.
		if (baseHomeItemView != null) {
			baseHomeItemView.setObject(info);
			if (category == 0) {
				// For known categories, convertView is replaced by the new section view rather
				// than reused.
				convertView = baseHomeItemView.getView(info.getComics());
			}else if (category == 6){//兔娘
				convertView = baseHomeItemView.getView(info.getGroups());
			}else if (category == 7) {//话题
				convertView = baseHomeItemView.getView(info.getTopics());
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public interface IHomeCallBack {
		void callBack(ChoicenessNewData object);
	}

	public void setmHomeTradeCallBack(IHomeCallBack mHomeTradeCallBack) {
		this.mHomeTradeCallBack = mHomeTradeCallBack;
	}

}
