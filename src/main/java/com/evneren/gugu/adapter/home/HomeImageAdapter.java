/*
 * Renders each item, itself an ArrayList of objects, as a new HomeExerciseView that gets the
 * callback stored by setmHomeTradeCallBack. convertView is never reused; a fresh view is built on
 * every call.
 */
package com.evneren.gugu.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.adapter.home.base.STBaseGroupAdapter;
import com.evneren.gugu.widget.home.BaseHomeItemView;
import com.evneren.gugu.widget.home.HomeExerciseView;

import java.util.ArrayList;
import java.util.List;

public class HomeImageAdapter extends STBaseGroupAdapter<Object> {



	private HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack;

	public HomeImageAdapter(Context context, List<Object> list) {
		super(context, list);
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		// A list element that is not an ArrayList makes this cast throw ClassCastException.
		ArrayList<Object> info = (ArrayList<Object>) getItem(position);
		BaseHomeItemView<List<Object>> baseHomeItemView = new HomeExerciseView(getContext(), mHomeTradeCallBack);

		// The incoming convertView is discarded and replaced by the new view.
		convertView = baseHomeItemView.getView(info);
		return convertView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public void setmHomeTradeCallBack(HomeGroupAdapter.IHomeCallBack mHomeTradeCallBack) {
		this.mHomeTradeCallBack = mHomeTradeCallBack;
	}

}
