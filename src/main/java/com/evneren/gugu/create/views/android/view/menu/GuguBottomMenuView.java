/*
 * Builds a bottom tab bar from a list of menu entries, with one inflated item per entry and the
 * items sharing the width equally. Selection highlighting comes from the parent class, and this
 * class adds a listener that is told the tapped index. setMenuInfo must run before any tap,
 * because the click path reads the index stored as each item's tag.
 */
package com.evneren.gugu.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.view.menu.GuguTopMenuView.MenuInfo;

import java.util.List;

public class GuguBottomMenuView extends GuguMenuView  {
	private OnBottomMenuListener mOnBottomMenuListener;
	public GuguBottomMenuView(Context context) {
		super(context);
		
	}

	public GuguBottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnBottomMenuListener(OnBottomMenuListener onClick){
		mOnBottomMenuListener = onClick;
	}

	@Override
	public void setMenuInfo(List<MenuInfo> menuInfo) {
		super.setMenuInfo(menuInfo);
		for(int i = 0; i < menuInfo.size(); i++) {
			MenuInfo menu = menuInfo.get(i);
			View v = LayoutInflater.from(getContext()).inflate(R.layout.item_view_bottom_menu, null);
			v.setTag(i);
			v.setOnClickListener(this);

			TextView textView = getImageView(v);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, menu.drawableId, 0, 0);
            textView.setText(menu.titleString);
			// Zero width with weight 1 splits the bar evenly, so four entries each get a quarter
			// of it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT,1);
			
			addView(v,  params);

		}
		// Highlights the first entry; an empty list would make this lookup fail.
		setMenuSelect(0);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The listener fires on every tap, including a tap on the item that is already selected,
		// after the parent has updated the highlight.
		if(mOnBottomMenuListener != null){
			mOnBottomMenuListener.onBottomMenuClick((Integer)v.getTag());
		}
	}
	
	public interface OnBottomMenuListener{
		public void onBottomMenuClick(int index);
	}

}
