/*
 * Provides the shared selection logic for horizontal menu bars whose children are tagged with
 * their position. A tap swaps the highlight: the old child gets back its normal icon and grey
 * text, the new one gets its selected icon and primary text color, and mSelectMenu records the new
 * index. mMenuInfo must be set and must hold an entry for every child touched, because both
 * styling methods index into it.
 */
package com.evneren.gugu.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.view.menu.GuguTopMenuView.MenuInfo;

import java.util.List;

public class GuguMenuView extends LinearLayout implements View.OnClickListener {
	protected int mSelectMenu = 0;
	protected List<MenuInfo> mMenuInfo = null;
	public GuguMenuView(Context context) {
		super(context);
	}

	public GuguMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Goes through onClick so that subclass listeners also fire; the index must name an existing
	 * child.
	 */
	public void setSelect(int index){
		onClick(getChildAt(index));
	}
	
	public View getColorView(View v){
		return v.findViewById(R.id.moveColor);
	}
	
	public TextView getImageView(View v){
		return (TextView) v.findViewById(R.id.menuImageView);
	}
	
	public void setMenuInfo(List<MenuInfo> menuInfo){
		mMenuInfo = menuInfo;
	}

	@Override
	public void onClick(View view) {
		// A tap on the current item leaves the styling unchanged.
		if(mSelectMenu != (Integer) view.getTag()){
			setNoMenuSelect(mSelectMenu);
			mSelectMenu = (Integer) view.getTag();
			setMenuSelect(mSelectMenu);
		}
	}
	
	protected void setMenuSelect(int selectIndex){
		MenuInfo menu = mMenuInfo.get(selectIndex);
		View v = getChildAt(selectIndex);
		TextView textView = getImageView(v);
		if (menu.drawableIdSelect != -1) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, menu.drawableIdSelect, 0, 0);
		}
		textView.setTextColor(getResources().getColor(R.color.primary_color));
		mSelectMenu = selectIndex;
	}
	
	protected void setNoMenuSelect(int selectIndex){
		View v = getChildAt(selectIndex);
		if(selectIndex < mMenuInfo.size() && mMenuInfo.get(selectIndex).drawableId != -1) {
			TextView textView = getImageView(v);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, mMenuInfo.get(selectIndex).drawableId, 0, 0);
			textView.setTextColor(getResources().getColor(R.color.gugu_light_gray_font));
		}
	}
	
}
