/*
 * Shows a four-page swipeable introduction. The four guide page views are built into a list,
 * handed to a pager adapter, and each page selection moves the dot indicator to the matching
 * index. Analytics sessions are resumed and paused with the activity lifecycle. Pressing back
 * records an event before the normal key handling runs.
 */
package com.evneren.gugu.activity.guide;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.GuideViewPagerAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.widget.SmallDotView;
import com.evneren.gugu.widget.guide.GuidePageFour;
import com.evneren.gugu.widget.guide.GuidePageOne;
import com.evneren.gugu.widget.guide.GuidePageThree;
import com.evneren.gugu.widget.guide.GuidePageTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private int currentPosition = -1;
    private ViewPager mViewPager;
    private GuideViewPagerAdapter mAdapter;
    /**
     * Holds the guide page views in display order; the same list is passed to the adapter, so list
     * index i is pager position i.
     */
    private List<View> mViewPagerDatas;
    private SmallDotView mDotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_v2);

        // initData must run before initView because the adapter is built from mViewPagerDatas, and
        // initListener must run last because it needs the pager that initView looks up.
        initData();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsManager.getInstance().resumeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMAnalyticsManager.getInstance().pauseActivity(this);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mDotView = (SmallDotView) findViewById(R.id.guide_dot);

        mAdapter = new GuideViewPagerAdapter(mViewPagerDatas);
        mViewPager.setAdapter(mAdapter);
    }

    private void initData() {
        mViewPagerDatas = new ArrayList<>();
        mViewPagerDatas.add(new GuidePageOne(this));
        mViewPagerDatas.add(new GuidePageTwo(this));
        mViewPagerDatas.add(new GuidePageThree(this));
        mViewPagerDatas.add(new GuidePageFour(this));
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position is zero-based, so swiping to the third guide page passes 2 to the dot view.
        mDotView.setIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back event is only recorded here; super.onKeyDown still runs below, so back keeps
        // its default behaviour.
        if (KeyEvent.KEYCODE_BACK == keyCode) {//按返回键
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A2);
        }

        return super.onKeyDown(keyCode, event);
    }
}
