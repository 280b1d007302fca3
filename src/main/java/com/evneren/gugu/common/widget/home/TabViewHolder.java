/*
 * Builds a strip of equal-width text tabs with a sliding indicator, held in a FrameLayout the
 * caller gets through getmLayout. setTitles must run first: it creates one tab per title and
 * places the indicator under the first tab. setPosition then moves the indicator and recolours the
 * tabs for a fractional tab position, and tapping a tab reports its index to the
 * SelectedTabListener if one is set.
 */
package com.evneren.gugu.common.widget.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.GuguTextView;

import java.util.ArrayList;
import java.util.List;

public class TabViewHolder implements View.OnClickListener {

	private FrameLayout mLayout;
	private LinearLayout mTabLinearLayout;
	private View mBottom;
	private String[] mTitles;
	private int mItemWidth;
	private int mBottomWidth;
	private SelectedTabListener mSelectTabListener;
	private List<TextView> textViews;

	private Context mContext;

	public TabViewHolder(Context context) {
		mContext = context;
		mLayout = (FrameLayout) View.inflate(mContext, R.layout.view_two_tab, null);
		initView();
	}

	private void initView() {
		mTabLinearLayout = (LinearLayout) mLayout.findViewById(R.id.option_title);
		mBottom = mLayout.findViewById(R.id.option_bottom);

		textViews = new ArrayList<>();
	}

	public void setTitles(String[] titles) {
		this.mTitles = titles;
		// Each tab takes an equal share of the full screen width; an empty array divides by zero
		// here and throws ArithmeticException.
		mItemWidth = ScreenUtil.getWidthPixels() / titles.length;
		mBottomWidth = ScreenUtil.dpToPx(20) * 2;
		for (int i = 0; i < titles.length; i++) {
			TextView mTextView = new GuguTextView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mItemWidth, ScreenUtil.dpToPx(40));
			mTextView.setLayoutParams(layoutParams);
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setText(titles[i]);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mTextView.setTag(Integer.valueOf(i));
			mTextView.setOnClickListener(this);
			mTextView.setTextColor(mContext.getResources().getColor(R.color.gugu_light_gray_font));
			mTabLinearLayout.addView(mTextView);
			textViews.add(mTextView);
		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBottom.getLayoutParams();
		// Centers the indicator under the first tab: on a 1080 px screen with two titles and
		// density 3, item width is 540 and the indicator 120, so the margin is (540 - 120) / 2 =
		// 210.
		layoutParams.leftMargin = (mItemWidth - mBottomWidth) / 2;
		layoutParams.width = mBottomWidth;
		mBottom.setLayoutParams(layoutParams);
	}

	/**
	 * Position counts tabs from the first, so 0.5 is halfway to the second; only children 0 and 1
	 * are recoloured, so at least two titles must be set, and the nearer of the two gets the
	 * primary color.
	 */
	public void setPosition(float position) {
		if (position < 0.5) {
			TextView leftTv = (TextView) mTabLinearLayout.getChildAt(0);
			TextView rightTv = (TextView) mTabLinearLayout.getChildAt(1);
			leftTv.setTextColor(mContext.getResources().getColor(R.color.primary_color));
			rightTv.setTextColor(mContext.getResources().getColor(R.color.gugu_light_gray_font));
		} else {
			TextView leftTv = (TextView) mTabLinearLayout.getChildAt(0);
			TextView rightTv = (TextView) mTabLinearLayout.getChildAt(1);
			leftTv.setTextColor(mContext.getResources().getColor(R.color.gugu_light_gray_font));
			rightTv.setTextColor(mContext.getResources().getColor(R.color.primary_color));
		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBottom.getLayoutParams();
		// Keeps the centering offset and slides by tab widths: with the numbers above, position
		// 0.5 gives 210 + 540 × 0.5 = 480, and the sum is truncated to int.
		layoutParams.leftMargin = (int) ((mItemWidth - mBottomWidth) / 2 + mItemWidth * position);
		mBottom.setLayoutParams(layoutParams);
	}

	public SelectedTabListener getmSelectTabListener() {
		return mSelectTabListener;
	}

	public void setmSelectTabListener(SelectedTabListener mSelectTabListener) {
		this.mSelectTabListener = mSelectTabListener;
	}

	public FrameLayout getmLayout() {
		return mLayout;
	}

	@Override
	public void onClick(android.view.View v) {
		// The tag set in setTitles holds the tab index.
		int position = (Integer) v.getTag();
		if (mSelectTabListener != null) {
			mSelectTabListener.onSelect(position);
		}
	}

	public List<TextView> getTextViews() {
		return textViews;
	}

	public interface SelectedTabListener {
		public void onSelect(int position);
	}
}
