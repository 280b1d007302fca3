/*
 * Shows a sort and filter bar for search results with composite, hot, new, price and filter
 * buttons. A sort click marks one of the four sort buttons selected (bold, dark, 2dp top padding)
 * and deselects the rest before calling OnActionListener. Filter only calls the listener. The
 * price direction lives in sortType: each price click alternates ascending and descending, and
 * selecting any other sort resets it.
 */
package com.evneren.gugu.module.store.clothing.serach.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

public class ClothingSearchFilterBar extends LinearLayout implements View.OnClickListener {

    private TextView btnComposite;
    private TextView btnHot;
    private TextView btnNew;
    private View btnPrice;
    private TextView btnFilter;
    private TextView tvPrice;

    /**
     * 0 means price is not selected, 1 shows the up arrow and 2 the down arrow; only setSelected
     * for tv_price changes it.
     */
    private int sortType = 0;

    private OnActionListener mListener;

	public ClothingSearchFilterBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ClothingSearchFilterBar(Context context) {
		this(context, null);
	}

	public ClothingSearchFilterBar(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

    private void init(Context context) {
		inflate(context, R.layout.v_clothing_search_result_bar, this);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.color_ffffff);
		btnComposite = findViewById(R.id.btn_composite);
		btnHot = findViewById(R.id.btn_hot);
		btnNew = findViewById(R.id.btn_new);
		btnPrice = findViewById(R.id.btn_price);
		btnFilter = findViewById(R.id.btn_filter);
		tvPrice = findViewById(R.id.tv_price);

        btnComposite.setOnClickListener(this);
        btnHot.setOnClickListener(this);
        btnNew.setOnClickListener(this);
        btnPrice.setOnClickListener(this);
        btnFilter.setOnClickListener(this);

        // Starts with composite selected; tvPrice is untouched, so sortType stays 0.
        setSelected(btnComposite, true);
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks change no styling either.
        if (mListener == null)
            return ;

        switch (view.getId()) {
            case R.id.btn_composite:
                setSelected(btnComposite, true);
                setSelected(btnHot, false);
                setSelected(btnNew, false);
                setSelected(tvPrice, false);
                mListener.onClickComposite();
                break;
            case R.id.btn_hot:
                setSelected(btnComposite, false);
                setSelected(btnHot, true);
                setSelected(btnNew, false);
                setSelected(tvPrice, false);
                mListener.onClickHot();
                break;
            case R.id.btn_new:
                setSelected(btnComposite, false);
                setSelected(btnHot, false);
                setSelected(btnNew, true);
                setSelected(tvPrice, false);
                mListener.onClickNew();
                break;
            // The price container is clicked but the inner tvPrice is restyled. setSelected
            // advances sortType before onClickPrice reads it: the first click goes 0→1 (isDown
            // false), the second 1→2 (true), the third 2→1 (false).
            case R.id.btn_price:
                setSelected(btnComposite, false);
                setSelected(btnHot, false);
                setSelected(btnNew, false);
                setSelected(tvPrice, true);
                mListener.onClickPrice(sortType == 2);
                break;
            case R.id.btn_filter:
                mListener.onClickFilter();
                break;
        }
    }

	/**
	 * Chooses the style by the view's id; ids outside these four cases are ignored.
	 */
	public void setSelected(TextView tv, boolean isSelected) {
        switch (tv.getId()) {
            case R.id.btn_composite:
                if (isSelected) {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    tv.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
                    // Composite keeps its 12dp left padding in both states; selection only adds
                    // the 2dp top padding.
                    tv.setPadding(DisplayUtils.dp2px(12), DisplayUtils.dp2px(2), 0, 0);
                } else {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    tv.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                    tv.setPadding(DisplayUtils.dp2px(12), 0, 0, 0);
                }
                break;
            case R.id.btn_hot:
            case R.id.btn_new:
                if (isSelected) {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    tv.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
                    tv.setPadding(0, DisplayUtils.dp2px(2), 0, 0);
                } else {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    tv.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                    tv.setPadding(0, 0, 0, 0);
                }
                break;
            case R.id.tv_price:
                // Deselecting removes the arrow and resets sortType, so the next price click
                // starts ascending again.
                if (!isSelected) {
                    sortType = 0;
                    tv.setCompoundDrawables(null, null, null, null);
                } else if (sortType == 0 || sortType == 2) {
                    sortType = 1;
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_leimu_up_20, 0);
                } else {
                    sortType = 2;
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_leimu_down_20, 0);
                }
                break;
        }
    }

    public interface OnActionListener {
        void onClickComposite();
        void onClickHot();
        void onClickNew();
        void onClickPrice(boolean isDown);
        void onClickFilter();
    }
}
