/*
 * Lays out a horizontal strip of color swatches, plus one extra leading swatch that stands for a
 * movable background choice and starts hidden. The selected swatch is drawn shorter than the rest,
 * and mView tracks which swatch that is. setColor picks the swatch for a given color and scrolls
 * the enclosing HorizontalScrollView toward it. A tap changes the selection and reports either the
 * swatch's color or the background choice to the listener.
 */
package com.evneren.gugu.create.views.android.view.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evneren.gugu.utils.ScreenUtil;

public class ColorChooseListView extends LinearLayout implements View.OnClickListener  {
    int[] mColor = {
            0xFF000000, 0xFFFFFFFF, 0xFF21D4D8, 0xFF1292B3, 0xFF00BEF2,
            0xFF69CEF5, 0xFF4993C8, 0xFF0062B8, 0xFF6666FF,
            0xFF7749F5, 0xFF9621C1, 0xFFCC29B1, 0xFFF41484,
            0xFFF074AC, 0xFFF16C74, 0xFFE01E36, 0xFFFC532B,
            0xFFF97F2D, 0xFFCC6D1F, 0xFFDDB208, 0xFFF7DF00,
            0xFFF4F47A, 0xFFB7D989, 0xFF7ED321, 0xFF17A53C,
            0xFF0C9467, 0xFF42C2B3, 0xFF48E0C3, 0xFFE3E4E5,
            0xFFA8A8A8, 0xFF545454};
    /**
     * Pairs index by index with mColor; setColor accepts a match in either array and selects the
     * same swatch.
     */
    int[] mColorNoFF = {
            0x00000000, 0x00FFFFFF, 0x0021D4D8, 0x001292B3, 0x0000BEF2,
            0x0069CEF5, 0x004993C8, 0x000062B8, 0x006666FF,
            0x007749F5, 0x009621C1, 0x00CC29B1, 0x00F41484,
            0x00F074AC, 0x00F16C74, 0x00E01E36, 0x00FC532B,
            0x00F97F2D, 0x00CC6D1F, 0x00DDB208, 0x00F7DF00,
            0x00F4F47A, 0x00B7D989, 0x007ED321, 0x0017A53C,
            0x000C9467, 0x0042C2B3, 0x0048E0C3, 0x00E3E4E5,
            0x00A8A8A8, 0x00545454};
    private View mView = null;
    private HorizontalScrollView mScrollView = null;
    private final int mChildrenWidth = ScreenUtil.dpToPx(36);
    private final int mChildrenHeight = ScreenUtil.dpToPx(70);
    private final int mSelectChildrenHeight = ScreenUtil.dpToPx(60);
    private OnColorCLickListener mOnColorClickLister;
    private MoveBackgroundColor mMoveBackgroundColor;

    public ColorChooseListView(Context context) {
        super(context);
        initView();
    }

    public ColorChooseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public ColorChooseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setScrollView(HorizontalScrollView scrollView){
        mScrollView = scrollView;
    }

    private void initView(){
        int widthChild = mChildrenWidth;
        int heightChild = mChildrenHeight;
        mMoveBackgroundColor = new MoveBackgroundColor(getContext());
        mMoveBackgroundColor.setOnClickListener(this);
        mMoveBackgroundColor.setBackgroundColor(Color.WHITE);
        // Added first, so it is child 0 and the color mColor[k] sits at child k + 1.
        addView(mMoveBackgroundColor , new LayoutParams(widthChild, heightChild));
        mMoveBackgroundColor.setVisibility(View.GONE);

        for (int i = 0; i< mColor.length; i++){
            View view = new View(getContext());
            view.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthChild, heightChild);
            view.setBackgroundColor(mColor[i]);
            // The tag carries the color handed to the listener on tap; the background swatch has
            // no tag.
            view.setTag(mColor[i]);
            view.setLayoutParams(params);
            addView(view);
        }
    }

    public void setOnColorClickLister(OnColorCLickListener lister){
        mOnColorClickLister = lister;
    }

    public void setColor(int color, OnColorCLickListener lister) {
        setColor(color, true, lister);
    }

    public void setColor(int color, boolean isBackground, OnColorCLickListener lister) {
        setOnColorClickLister(lister);
        // The previous selection is restored to full height before the new one is chosen.
        setOnNoClick(mView);
        mView = null;
        if(isBackground) {
            // A color found in neither array leaves nothing selected and does not scroll.
            for (int i = 0; i < mColor.length; i++) {
                if (mColor[i] == color || mColorNoFF[i] == color) {
                    moveColor(i + 1);
                    break;
                }
            }
        } else {
            // Selects the background swatch, even while it is hidden.
            moveColor(0);
        }
    }

    private void moveColor(int i) {
        setOnClick(getChildAt(i));
        mView = getChildAt(i);
        // Example with 36 px swatches on a 1080 px screen: child 20 gives 720 - 540 + 36 = 216,
        // while child 5 gives -324, which the scroll view clamps to 0.
        final int x = mChildrenWidth * i - ScreenUtil.getWidthPixels() / 2 + mChildrenWidth;
        scrollX(x);
    }

    private void scrollX(final int x){
        // Posting defers the scroll until after the current pass, so it acts on a laid-out scroll
        // view.
        getHorizontalScrollView().post(new Runnable() {
            public void run() {
                getHorizontalScrollView().scrollTo(x, 0);
            }
        });
    }

    private HorizontalScrollView getHorizontalScrollView() {
        if(mScrollView == null) {
            // Without setScrollView, the direct parent must be a HorizontalScrollView or this cast
            // fails.
            mScrollView = (HorizontalScrollView) getParent();
        }
        return mScrollView;
    }

    @Override
    public void onClick(View v) {
        // Tapping the selected swatch again reports nothing.
        if(mView != v){
            setOnClick(v);
            if(mView != null){
                setOnNoClick(mView);
            }
            mView = v;
            if(mOnColorClickLister != null){
                if(mMoveBackgroundColor != v) {
                    mOnColorClickLister.onColorListener((Integer)v.getTag());
                } else {
                    mOnColorClickLister.onMoveBackgroundColor();
                }
            }
        }
    }

    public void setMoveBackground(){
        // Reveals the leading background swatch so it can be tapped.
        if(mMoveBackgroundColor != null){
            mMoveBackgroundColor.setVisibility(VISIBLE);;
        }
    }

    private void setOnClick(View v){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
        // Selected swatches use the shorter height; unselected ones go back to mChildrenHeight.
        params.height = mSelectChildrenHeight;
        v.setLayoutParams(params);
    }

    private void setOnNoClick(View v) {
        if (v != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
            params.height = mChildrenHeight;
            v.setLayoutParams(params);
        }
    }

    public interface OnColorCLickListener {
        public void onColorListener(int color);
        public void onMoveBackgroundColor();
    }
}
