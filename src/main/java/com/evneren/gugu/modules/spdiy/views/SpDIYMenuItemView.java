/*
 * Custom LinearLayout for one menu entry. Construction inflates the menu item layout into the view
 * itself and caches its name text, icon, new badge and container. Callers set the title, icon and
 * badge, then call isSelected to apply either the shop look or the selected or normal look.
 */
package com.evneren.gugu.modules.spdiy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class SpDIYMenuItemView extends LinearLayout {
    private TextView mTextViewName;
    private ImageView mImageViewIcon;
    private ImageView mImageViewNew;
    private LinearLayout mContainer;
    private View mView;
    private Context mContext;
    private String mTitle;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * A drawableId of -1 falls back to the shop icon; any other value goes straight to
     * setImageResource.
     */
    public void setDrawable(int drawableId){
        if(drawableId == -1){
            drawableId = R.drawable.spdiy_shop;
        }

        mImageViewIcon.setImageResource(drawableId);
    }

    public SpDIYMenuItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SpDIYMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SpDIYMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * All three constructors share this. Inflating with this view as root attaches the layout to
     * it, and initView's findViewById lookups depend on that, so the cached views exist before any
     * public setter runs.
     */
    private void init() {
        CreateUtils.trace(this, " init()");

        mView = View.inflate(mContext, R.layout.view_spdiy_menu_item, this);

        initView();
        setView();
    }

    private void initView() {
        CreateUtils.trace(this, " initView()");

        mTextViewName = (TextView) findViewById(R.id.textViewName);
        mImageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        mImageViewNew = (ImageView) findViewById(R.id.imageViewNew);
        mContainer =(LinearLayout) findViewById(R.id.container);
    }

    /**
     * Only traces; no styling is applied at construction.
     */
    private void setView() {
        CreateUtils.trace(this, " setView()");
    }

    public void setNewVisibility(boolean isShow) {
        if (isShow)
            mImageViewNew.setVisibility(View.VISIBLE);
        else
            mImageViewNew.setVisibility(View.GONE);
    }

    /**
     * True only for VISIBLE. setNewVisibility hides with GONE, and an INVISIBLE badge also reads
     * as not shown.
     */
    public boolean getNewTagIsShow(){
        return mImageViewNew.getVisibility() == View.VISIBLE;
    }

    /**
     * The text comes from mTitle, so setmTitle must come first or the name gets null text. The
     * shop branch ignores isSelected. The other branch clears any shop border from the text, then
     * picks the pressed or normal container background.
     */
    public void isSelected(boolean isSelected, boolean isShop) {
        mTextViewName.setText(mTitle);
        if(isShop){
            mTextViewName.setTextColor(mContext.getResources().getColor(R.color.color_222222));
            setShopViewStyle();
        }else {
            mTextViewName.setBackgroundDrawable(null);
            if (isSelected) {
                mTextViewName.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
                mContainer.setBackgroundResource(R.drawable.spdiy_menu_press);
            } else {
                mTextViewName.setTextColor(mContext.getResources().getColor(R.color.color_222222));
                mContainer.setBackgroundResource(R.drawable.spdiy_menu_normal);
            }
        }
    }

    public void setShopViewStyle() {
        mTextViewName.setBackgroundResource(R.drawable.spdiy_shop_border);
        // Changes the existing layout params in place, so the 70dp height takes effect at the next
        // layout pass; the non-shop branch of isSelected never restores it.
        mContainer.getLayoutParams().height = ScreenUtil.dpToPx(70f);
        mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.trans));
    }
}
