/*
 * A white title bar built from the widget_title_bar layout. It holds a left icon, a centre title,
 * two text buttons and two image buttons on the right, a refresh image and an optional tab strip.
 * Callers configure it through setters that make a control visible, set its text or image, and
 * attach a click listener, while getters hand out the raw views for anything else. The tab strip
 * is only looked up and styled when setViewPager receives a pager, so tab-related calls depend on
 * that having happened first.
 */
package com.evneren.gugu.widget.titlebar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.testdropmy.base.PagerSlidingTabStrip;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.string.StringUtil;

/** 标题*/
public class TitleBarView extends RelativeLayout {

    /** 导航图*/
    private ImageButton ivIcon;
    /** 导航标题*/
    private TextView tvTitle;
    /** 点击事件*/
    private Button btnRight;
    private Button btnRight2;
    /** 图片按钮*/
    private ImageButton ibtnRight;
    private ImageButton ibtnRight2;
    /** 刷新*/
    private ImageView ivRefresh;
    /** tab*/
    private PagerSlidingTabStrip tab;

    public TitleBarView(Context context) {
        super(context);
        initNavigation();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigation();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNavigation();
    }

    /** 初始化*/
    private void initNavigation() {
        // The background is set before inflation, and every field is resolved here. All setters
        // assume initNavigation has run, which each constructor guarantees.
        this.setBackgroundResource(R.color.white);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_title_bar, this);

        ivIcon = (ImageButton) findViewById(R.id.navigation_icon);
        tvTitle = (TextView) findViewById(R.id.navigation_title);
        btnRight = (Button) findViewById(R.id.navigation_right_btn);
        btnRight2 = (Button) findViewById(R.id.navigation_right2_btn);
        ibtnRight = (ImageButton) findViewById(R.id.navigation_right_ibtn);
        ibtnRight2 = (ImageButton) findViewById(R.id.navigation_right2_ibtn);
        ivRefresh = (ImageView) findViewById(R.id.navigation_refresh);
    }

    /** 添加tab*/
    public void setViewPager(ViewPager mViewPager) {
        // Uses a default width of 55 dp per tab when sizing the strip's right margin.
        setViewPager(mViewPager, 55);
    }
    /**
     * Does nothing for a null pager, leaving tab null. Otherwise the strip fills the bar but is
     * squeezed by a 50 dp left margin and a computed right margin, so its visible width equals the
     * page count times widthItem.
     */
    public void setViewPager(ViewPager mViewPager, int widthItem) {
        if (mViewPager != null) {
            tab = (PagerSlidingTabStrip) findViewById(R.id.navigation_tab);
            tab.setVisibility(View.VISIBLE);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            // Reads the page count from the pager's adapter, so the pager needs an adapter before
            // this call.
            int margin = getLeftTabsMargin(mViewPager.getAdapter().getCount(),widthItem);
            lp.setMargins(ScreenUtil.dpToPx(50), 0, margin, 0);
            tab.setLayoutParams(lp);
            tab.setTextColorResource(R.color.white);
            tab.setShouldExpand(true);
            tab.setTextSize(ScreenUtil.dpToPx(18));
            tab.setIndicatorTextColor(true);
            tab.setIndicatorColorResource(R.color.color_fc6970);
            tab.setLightTextColorResource(R.color.white);
            tab.setUnderlineColorResource(R.color.none);
            tab.setUnderlineHeight(ScreenUtil.dpToPx((float) 0.5));
            tab.setIndicatorHeight(ScreenUtil.dpToPx(2));
            tab.setViewPager(mViewPager);
        }
    }
    /** tab的margin*/
    private int getLeftTabsMargin(int count,int widthItem) {
        // The right margin is the screen width minus all tab widths minus the 50 dp left margin.
        // If dpToPx(55) gives 110 px and dpToPx(50) gives 100 px, three pages on a 1080 px screen
        // give 1080 − 330 − 100 = 650 px. Enough pages can drive the result below zero.
        int countWidth = count * ScreenUtil.dpToPx(widthItem);
        return ScreenUtil.getWidthPixels() - countWidth - ScreenUtil.dpToPx(50);
    }
    /**
     * Forwards to the tab strip, so setViewPager must have been called with a non-null pager
     * first.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener mOnPageChangeListener) {
        tab.setOnPageChangeListener(mOnPageChangeListener);
    }

    /** 设置标题*/
    public void setTitleBar(String titleBar) {
        tvTitle.setText(titleBar);
    }
    public void setTitleBar(SpannableString titleBar) {
        tvTitle.setText(titleBar);
    }
    public void setTitleBar(int resourcesId) {
        // Passes a null listener, so this overload also clears any click listener set earlier on
        // the title.
        setTitleBar(getResources().getString(resourcesId), null);
    }
    public void setTitleBar(View.OnClickListener mOnClickListener) {
        tvTitle.setOnClickListener(mOnClickListener);
    }
    public void setTitleBar(String titleBar, View.OnClickListener mOnClickListener) {
        tvTitle.setText(titleBar);
        tvTitle.setOnClickListener(mOnClickListener);
    }
    public void setTitleBarColor(int colorResources) {
        tvTitle.setTextColor(getResources().getColor(colorResources));
    }

    /** 设置导航图*/
    public void setIcon(int resourcesId,  View.OnClickListener mOnClickListener) {
        ivIcon.setImageResource(resourcesId);
        ivIcon.setOnClickListener(mOnClickListener);
    }

    /** 设置点击事件*/
    public void setClickRight(int titleId, View.OnClickListener mOnClickListener) {
        setClickRight(getResources().getString(titleId), mOnClickListener);
    }
    /**
     * Always shows the button and replaces its listener. An empty title keeps whatever text the
     * button already has.
     */
    public void setClickRight(String titleStr, View.OnClickListener mOnClickListener) {
        btnRight.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(titleStr))
            btnRight.setText(titleStr);
        btnRight.setOnClickListener(mOnClickListener);
    }
    public void setClickRight2(String titleStr, OnClickListener mOnClickListener) {
        setClickRight2(titleStr, 0, mOnClickListener);
    }
    public void setClickRight2(int imgId,  View.OnClickListener mOnClickListener) {
        setClickRight2(null, imgId, mOnClickListener);
    }
    /**
     * Text and image are each optional: an empty title keeps the current text, and an imgId of 0
     * keeps the current drawable. Otherwise the drawable goes on the button's left side.
     */
    public void setClickRight2(String titleStr, int imgId,  View.OnClickListener mOnClickListener) {
        btnRight2.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(titleStr))
            btnRight2.setText(titleStr);
        if (imgId != 0)
            btnRight2.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
        btnRight2.setOnClickListener(mOnClickListener);
    }

    /** 设置图片按钮*/
    public void setImageBtn(int imageId,  View.OnClickListener mOnClickListener) {
        // An imageId of 0 only shows the button and sets the listener, keeping the image from the
        // layout or from a previous call.
        ibtnRight.setVisibility(View.VISIBLE);
        if (imageId != 0)
            ibtnRight.setImageResource(imageId);
        ibtnRight.setOnClickListener(mOnClickListener);
    }
    public void setImageBtn2(int imageId,  View.OnClickListener mOnClickListener) {
        ibtnRight2.setVisibility(View.VISIBLE);
        if (imageId != 0)
            ibtnRight2.setImageResource(imageId);
        ibtnRight2.setOnClickListener(mOnClickListener);
    }

    public ImageButton getIconView() {
        return ivIcon;
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    /** 返回Button*/
    public Button getClickRightView() {
        return btnRight;
    }
    public Button getClickRight2View() {
        return btnRight2;
    }
    /** 返回ImageButton*/
    public ImageButton getIbtnRight() {
        return ibtnRight;
    }
    /** 返回PagerSlidingTabStrip*/
    public PagerSlidingTabStrip getTab() {
        return tab;
    }

    /** 设置点击按钮颜色*/
    public void setClickTheme(int resourcesId) {
        // Applies the same background resource to all five clickable controls.
        ivIcon.setBackgroundResource(resourcesId);
        btnRight.setBackgroundResource(resourcesId);
        btnRight2.setBackgroundResource(resourcesId);
        ibtnRight.setBackgroundResource(resourcesId);
        ibtnRight2.setBackgroundResource(resourcesId);
    }

    /** 刷新*/
    public void setRefreshAlignParentRight() {
        // Adds ALIGN_PARENT_RIGHT to both the refresh image and the second image button, which
        // stopRefreshTitle hides and shows in turn, so whichever is visible sits at the right
        // edge.
        LayoutParams lpRefresh = (LayoutParams) ivRefresh.getLayoutParams();
        lpRefresh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivRefresh.setLayoutParams(lpRefresh);
        LayoutParams lpIbtnRight2 = (LayoutParams) ibtnRight2.getLayoutParams();
        lpIbtnRight2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ibtnRight2.setLayoutParams(lpIbtnRight2);
    }
    public void startRefreshTitle() {
    }
    public void stopRefreshTitle() {
        // Stops any animation on the refresh image before removing it, then reveals the second
        // image button instead.
        ivRefresh.clearAnimation();
        ivRefresh.setVisibility(View.GONE);
        ibtnRight2.setVisibility(View.VISIBLE);
    }

    public Button getBtnRight2() {
        return btnRight2;
    }

    public void hiddenImageBtn() {
        // The null check tolerates a layout without that button. GONE also frees its space in the
        // RelativeLayout.
        if (ibtnRight != null) {
            ibtnRight.setVisibility(GONE);
        }
    }
}
