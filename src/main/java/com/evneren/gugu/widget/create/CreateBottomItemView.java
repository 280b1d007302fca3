/*
 * One bottom tab: a title text with an icon drawn above it. The owner sets the title and the icon
 * first and then calls isSelected. That is the only place where the title and icon are applied to
 * the TextView, together with the selected or unselected text color.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;

public class CreateBottomItemView extends LinearLayout {

    private Context mContext;

    private String mTitle;
    private Drawable mDrawable;

    public String getmTitle() {
        return this.mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * A value of -1 falls back to create_background_b. The drawable is loaded now but is shown
     * only on the next isSelected call.
     */
    public void setmDrawable(int drawableId) {
        if (drawableId == -1)
            drawableId = R.drawable.create_background_b;
        mDrawable = mContext.getResources().getDrawable(drawableId);
    }

    private View mView;
    private TextView mTextViewTitle;

    public CreateBottomItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CreateBottomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CreateBottomItemView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        CreateUtils.trace(this, " init()");
        mView = inflate(mContext, R.layout.view_create_bottom_item, this);
        initView();
        setView();

    }

    private void initView() {
        CreateUtils.trace(this, " initView()");
        mTextViewTitle = (TextView) findViewById(R.id.create_item);
    }

    private void setView() {
        CreateUtils.trace(this, " setView()");

    }

    /**
     * setmDrawable must have run first, since mDrawable is used here without a null check.
     */
    public void isSelected(boolean isSelected) {

        mTextViewTitle.setText(mTitle);

        if (isSelected) {
            mTextViewTitle.setTextColor(mContext.getResources().getColor(
                    R.color.color_fc6970));
        } else {
            mTextViewTitle.setTextColor(mContext.getResources().getColor(
                    R.color.color_999999));
        }
        // setCompoundDrawables draws a drawable at its bounds, so the bounds are set to its
        // minimum size before it is placed above the text.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(),
                mDrawable.getMinimumHeight());
        mTextViewTitle.setCompoundDrawables(null, mDrawable, null, null);
    }
}
