/*
 * Builds a row of bottom menu tabs from a list of MenuInfo entries. Each entry gets one inflated
 * item that shows its drawable above its title, with an optional new badge, and all items share
 * the width equally. Each item's tag holds its list index. A click first goes to the parent menu
 * class, then hides that item's badge and passes the index to an optional OnBottomMenuListener.
 * The gender string is only stored and returned here.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.util.List;

public class GuguBottomMenuView extends GuguMenuView {
    /**
     * These values match the first index of the menu pairs that GuguEditCenterView maps to
     * categories.
     */
    public static final int QDIY_HEAD = 0;//头部
    public static final int QDIY_BODY = 1;//身体
    public static final int QDIY_HAND = 2;//手持物

    private OnBottomMenuListener mOnBottomMenuListener;
    private String gender;

    public GuguBottomMenuView(Context context) {
        super(context);
    }

    public GuguBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置底部菜单的监听
     */
    public void setOnBottomMenuListener(OnBottomMenuListener mListener) {
        this.mOnBottomMenuListener = mListener;
    }

    /**
     * 设置性别
     */
    public void setGender(String str) {
        this.gender = str;
    }

    public String getGender() {
        return this.gender;
    }

    @Override
    public void setMenuInfo(List<MenuInfo> mMenuInfo) {
        super.setMenuInfo(mMenuInfo);
        // The one-argument form rebuilds the row with the first item, index 0, selected.
        setMenuInfo(mMenuInfo, 0);
    }

    @Override
    public void setMenuInfo(List<MenuInfo> mMenuInfo, int selectItem) {
        super.setMenuInfo(mMenuInfo, selectItem);
        // Clearing first means a repeated call rebuilds the row instead of appending to it.
        removeAllViews();
        for (int i = 0; i < mMenuInfo.size(); i++) {
            MenuInfo menuInfo = mMenuInfo.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_bottom_menu, null);
            // onClick reads this tag back as an Integer and hands it to the listener, so it must
            // stay the item's index.
            view.setTag(i);
            view.setOnClickListener(GuguBottomMenuView.this);
            TextView mTextView = getImageView(view);
            ImageView mNewTag = getNewTag(view);
            if (menuInfo.isNew) {
                mNewTag.setVisibility(VISIBLE);
            } else {
                mNewTag.setVisibility(GONE);
            }
            mTextView.setCompoundDrawablesWithIntrinsicBounds(0, menuInfo.drawableId, 0, 0);
            mTextView.setText(menuInfo.titleString);

            // Width 0 with weight 1 gives every item an equal share, so four entries each get a
            // quarter of the row.
            LinearLayout.LayoutParams mViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            addView(view, mViewParams);
        }
        setMenuSelect(selectItem);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The badge is hidden on any click, whether or not a listener is set.
        ImageView mNewTag = getNewTag(v);
        mNewTag.setVisibility(GONE);
        if (mOnBottomMenuListener != null) {
            mOnBottomMenuListener.onBottomMenuClick((Integer) v.getTag());
        }
    }

    public interface OnBottomMenuListener {
        void onBottomMenuClick(int tag);
    }
}
