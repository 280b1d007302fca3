/*
 * Shows a row of fixed-width menu items whose contents change with the chosen bottom menu
 * position, and reuses existing child views instead of rebuilding them. setMenu binds the children
 * to the new entries, hides or adds children to match the count, and tells the attached editor
 * operation which position is shown. It then resets every highlight and selects the first item.
 * Taps go through the parent's selection logic and then to the item listener, which receives the
 * item index, the current bottom position and the entry.
 */
package com.evneren.gugu.create.views.android.view.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.inf.GuguEditorOperation;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

/**
 * 这里只处理简单的UI选择 
 */
public class GuguTopMenuView extends GuguMenuView {
	private OnItemTopMenuListener _onItemTopMenuListener;
	private int _popuWindowW = ScreenUtil.dpToPx(50);
	private int _poPuWindowH = ScreenUtil.dpToPx(50);
	private Handler handler = new Handler(Looper.getMainLooper() );
	private GuguTopMenuView.PopupRunnable _popuRunnable = new PopupRunnable();
	private GuguEditorOperation _guguEditOpView;
	/**
	 * -1 means no menu set has been shown yet, so the first setMenu call with any other position
	 * always rebuilds.
	 */
	private int _bottomMenuType = -1;
	private int _itemWidth = ScreenUtil.dpToPx(70);

	public GuguTopMenuView(Context context) {
		super(context);
		initView();
	}

	public GuguTopMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView(){

	}

	public void setMenu(List<MenuInfo> menuInfo, int bottPosition) {
		// Asking again for the same position does nothing and keeps the current selection.
		if(_bottomMenuType != bottPosition) {
			setMenuInfo(menuInfo);
			_bottomMenuType = bottPosition;
			int childrenCount = menuInfo.size() - getChildCount();
			// Example: five children and three entries give -2, so children 0 to 2 are bound to
			// the new entries and 3 and 4 are hidden. Three children and five entries give 2, so
			// children 0 to 2 are bound and two new items are added.
			if(childrenCount <= 0) {/*原来比现在多*/
				setMenuToInfo(menuInfo.size(), menuInfo);
				for(int i = menuInfo.size(); i < getChildCount(); i++) {
					getChildAt(i).setVisibility(View.GONE);
				}
			} else {
				setMenuToInfo(getChildCount(), menuInfo);
				for(int i = getChildCount(); i < menuInfo.size(); i++){
					addView(createTextView(menuInfo.get(i), i));
				}
			}
			if (_guguEditOpView != null) {
				_guguEditOpView.show(bottPosition, 0, null);
			}
			// Hidden trailing children are skipped by the bounds check in setNoMenuSelect.
			for(int i = 0; i < getChildCount(); i++) {
				setNoMenuSelect(i);
			}

			setMenuSelect(0);
		}
	}

	public void setGuguEditOpView(GuguEditorOperation guguEditOpView) {
		_guguEditOpView = guguEditOpView;
	}

	public int getBottomMenuType(){
		return _bottomMenuType;
	}

	public void setOnTopItemMenuListener(OnItemTopMenuListener onClick){
		_onItemTopMenuListener = onClick;
	}

	private void setMenuToInfo(int num, List<MenuInfo> menuInfo) {
		for(int i = 0; i < num; i++) {
			View v = getChildAt(i);
			MenuInfo info = menuInfo.get(i);
			// Made visible first so that a child hidden by an earlier, shorter menu reappears;
			// setImageResource may hide it again.
			v.setVisibility(View.VISIBLE);
			setImageResource(v, info);
		}
	}

	public View createTextView(MenuInfo menuInfo, int index) {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.item_view_top_menu, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_itemWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		v.setTag(index);
		v.setOnClickListener(this);
		v.setLayoutParams(params);
		setImageResource(v, menuInfo);
		return v;
	}

	public void setImageResource(View v, MenuInfo menuInfo){
		TextView imageView = (TextView) v.findViewById(R.id.menuImageView);
		if (imageView != null) {
			// An entry with drawableId -1 hides its item rather than showing an empty slot.
			if(menuInfo.drawableId == -1) {
				v.setVisibility(View.GONE);
			} else {
				imageView.setCompoundDrawablesWithIntrinsicBounds(0, menuInfo.drawableId, 0, 0);
				imageView.setText(menuInfo.titleString);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v != null) {
			int index = (Integer) v.getTag();
			_onItemTopMenuListener.onTopMenuClick(index, _bottomMenuType, v, mMenuInfo.get(index));
		}
	}

	private class PopupRunnable implements Runnable {
		public boolean _isStop = true;
		public void run() {
			if (_isStop) {
				return;
			}
		}
	}


	public interface OnItemTopMenuListener{
		public void onTopMenuClick(int childPosition, int bottomPosition, View childView, MenuInfo menuInfo);
	}

	public static class MenuInfo {
		public int drawableId;
		public int drawableIdSelect;
		public String titleString;
	}
}
