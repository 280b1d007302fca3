/*
 * Switches between two text tabs. The selected tab is larger, uses the primary colour and stops
 * taking clicks, while the other tab is normal size and clickable. The first tab starts selected.
 * Each click reports the tab type and this view to the registered callback, then swaps the two
 * tabs' styles.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;

public class TabBarView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private View mView;
	private TextView textViewTab1;
	private TextView textViewTab2;

	private String[] mStrArrayTilteTab;

	private TabBarViewCallBack mCallBack;

	private final int TEXTVIEW_SIZE_NORMAL = 15;
	private final int TEXTVIEW_SIZE_SELECT = 18;

	public final static int TYPE_TAB1 = 0;
	public final static int TYPE_TAB2 = 1;

	public TextView getTextViewTab1() {
		return textViewTab1;
	}

	public TextView getTextViewTab2() {
		return textViewTab2;
	}

	public String[] getmStrArrayTilteTab() {
		return mStrArrayTilteTab;
	}

	/**
	 * The array needs at least two entries, and only the first two are used, as the titles of tab
	 * one and tab two.
	 */
	public void setmStrArrayTilteTab(String[] mStrArrayTilteTab) {
		this.mStrArrayTilteTab = mStrArrayTilteTab;
		textViewTab1.setText(mStrArrayTilteTab[0]);
		textViewTab2.setText(mStrArrayTilteTab[1]);
	}

	public TabBarViewCallBack getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(TabBarViewCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public TabBarView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		CreateUtils.trace(this, " init()");
		// Inflating with this as the root attaches the layout as children and returns this, so
		// mView is this view itself.
		mView = View.inflate(mContext, R.layout.view_tabbar, this);
		initView();
		setView();
	}

	private void initView() {
		CreateUtils.trace(this, " initView()");
		textViewTab1 = (TextView) mView.findViewById(R.id.textView_tab1);
		textViewTab2 = (TextView) mView.findViewById(R.id.textView_tab2);
	}

	// tab0默认选中
	public void setView() {
		CreateUtils.trace(this, "setView()");

		textViewTab1.setTextColor(mContext.getResources().getColor(R.color.primary_color));
		// setTextSize with a bare number uses scaled pixels, so 18 and 15 are sp sizes.
		textViewTab1.setTextSize(TEXTVIEW_SIZE_SELECT);
		textViewTab1.setOnClickListener(this);
		// An unclickable selected tab cannot fire the callback again until the other tab has been
		// chosen.
		textViewTab1.setClickable(false);

		// Only the second tab's size is set here; its colour stays as the layout gives it until
		// the first switch.
		textViewTab2.setTextSize(TEXTVIEW_SIZE_NORMAL);
		textViewTab2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_tab1:
			// The callback runs before the styles swap, and it must be set before any click
			// because it is used without a null check.
			mCallBack.onClick(TYPE_TAB1, mView);
			switchTextViewClick(textViewTab1, textViewTab2);
			break;
		case R.id.textView_tab2:
			mCallBack.onClick(TYPE_TAB2, mView);
			switchTextViewClick(textViewTab2, textViewTab1);
			break;
		}
	}

	public interface TabBarViewCallBack {
		public void onClick(int type_selected, View v);
	}

	/**
	 * 
	 * 当点击的时候执行切换TextView
	 */
	public void switchTextViewClick(TextView textViewOn, TextView textViewOff) {
		// 点击的TextView
		textViewOn.setTextColor(mContext.getResources().getColor(
				R.color.primary_color));
		textViewOn.setTextSize(TEXTVIEW_SIZE_SELECT);
		textViewOn.setClickable(false);
		// 原来点击的TextView
		textViewOff.setTextColor(mContext.getResources().getColor(
				R.color.light_text_color));
		textViewOff.setTextSize(TEXTVIEW_SIZE_NORMAL);
		textViewOff.setClickable(true);
	}
}
