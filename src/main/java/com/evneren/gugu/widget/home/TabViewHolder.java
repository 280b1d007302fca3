/*
 * Builds a tab strip from an inflated layout. setTitles adds one equal-width text cell per title
 * and sizes a bottom indicator, and clicking a cell reports its index to the listener. setPosition
 * recolors the first two cells and slides the indicator to a fractional position. setTitles must
 * run before setPosition, because setPosition uses the widths it computes and reads children 0 and
 * 1. The host adds getmLayout() to its own hierarchy.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.widget.GuguTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * tab切换view
 */
public class TabViewHolder implements View.OnClickListener{

	private Context mContext;

	private FrameLayout mLayout;

	private LinearLayout mTabLinearLayout;

	private View mTabBottom;

	/**
	 * Set by setTitles; its length divides the screen width.
	 */
	private String[] mTitles;

	/**
	 * Width in pixels of each cell: screen width divided by the number of titles.
	 */
	private int mItemWidth;
	/**
	 * Indicator width in pixels, twice 20dp.
	 */
	private int mBottomWidth;

	/**
	 * Cells in creation order, so entry i matches the tag i that onClick reports.
	 */
	private List<TextView> textViews;

	private SelectedTabListener mSelectTabListener;

	public interface SelectedTabListener {
		void onSelect(int position);
	}


	public TabViewHolder(Context context) {
		this.mContext = context;
		mLayout = (FrameLayout) View.inflate(context, R.layout.view_two_tab, null);
		initView();
	}

	private void initView() {
		mTabLinearLayout = (LinearLayout) mLayout.findViewById(R.id.option_title);
		mTabBottom = mLayout.findViewById(R.id.option_bottom);
		textViews = new ArrayList<>();
	}

	public void setTitles(String[] optionsItems) {
		this.mTitles = optionsItems;
		// Example: a 1080px screen with two titles gives 540px per cell. An empty array divides by
		// zero and throws ArithmeticException.
		mItemWidth = ScreenUtil.getWidthPixels() / mTitles.length;
		mBottomWidth = ScreenUtil.dpToPx(20) * 2;
		for (int i = 0; i < optionsItems.length; i++) {
			TextView view = new GuguTextView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mItemWidth, ScreenUtil.dpToPx(40));
			view.setLayoutParams(layoutParams);
			view.setGravity(Gravity.CENTER);
			view.setText(optionsItems[i]);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// The index stored as the tag is what onClick reads back to report the selection.
			view.setTag(i);
			view.setOnClickListener(this);
			view.setTextColor(mContext.getResources().getColor(R.color.gugu_light_gray_font));
			mTabLinearLayout.addView(view);
			textViews.add(view);
		}
		FrameLayout.LayoutParams tabBottomParams = (FrameLayout.LayoutParams) mTabBottom
				.getLayoutParams();
		// Centers the indicator under the first cell. With 540px cells and a 120px indicator (20dp
		// at density 3, doubled), the margin is (540-120)/2 = 210.
		tabBottomParams.leftMargin = (mItemWidth - mBottomWidth) / 2;
		tabBottomParams.width = mBottomWidth;
		mTabBottom.setLayoutParams(tabBottomParams);
	}

	public void setPosition(float position) {
		// Below 0.5 the first tab is highlighted, otherwise the second. Only children 0 and 1 are
		// recolored, so any further tabs keep their initial color.
		if (position < 0.5) {
			TextView item01 = (TextView) mTabLinearLayout.getChildAt(0);
			TextView item02 = (TextView) mTabLinearLayout.getChildAt(1);
			item01.setTextColor(mContext.getResources().getColor(R.color.primary_color));
			item02.setTextColor(mContext.getResources().getColor(R.color.gugu_light_gray_font));
		} else {
			TextView item01 = (TextView) mTabLinearLayout.getChildAt(0);
			TextView item02 = (TextView) mTabLinearLayout.getChildAt(1);
			item01.setTextColor(mContext.getResources().getColor(R.color.gugu_light_gray_font));
			item02.setTextColor(mContext.getResources().getColor(R.color.primary_color));
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTabBottom.getLayoutParams();
		// Position 0 aligns the indicator with the first cell and 1 with the second. With the
		// numbers above, 0.5 gives 210 + 540*0.5 = 480, and the sum is truncated to int.
		layoutParams.leftMargin = (int) ((mItemWidth - mBottomWidth)/2 + mItemWidth * position);
		mTabBottom.setLayoutParams(layoutParams);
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
	public void onClick(View v) {
		// Unboxes the Integer tag set in setTitles, so a clicked view must carry an int tag.
		int index = (int) v.getTag();
		// Clicks that arrive before a listener is set are ignored.
		if (mSelectTabListener != null) {
			mSelectTabListener.onSelect(index);
		}
	}

	public List<TextView> getTextViews() {
		return textViews;
	}
}
