/*
 * Finite banner pager backed by fragments. setCustomAdapterDatas builds one BannerFragment per
 * BannerImageInfo, copying image URL, layout params and type. It puts them in a new
 * FragmentStatePagerAdapter on the given FragmentManager and returns to page 0. Auto-scroll posts
 * a Handler message that moves one page forward, wraps from the last page to 0, and reposts itself
 * until stopAutoScroll removes it. Clicks are wired as the adapter hands out each fragment and
 * report the page index. Page events pass through unchanged. A data setter must run before
 * startAutoScroll, because both it and the handler read mDatas.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.modules.banner.BannerFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_DELAY_TIME = 3000L;
    /**
     * Zero means startAutoScroll() uses the 3000 ms default. startAutoScroll(long) stores the
     * value that the handler reuses for every repost.
     */
    private long delayTime;
    private static final int MSG_AUTO_SCROLL = 0;
    private Context mContext;
    /**
     * Null until one of the setCustomAdapterDatas overloads runs. Its size limits the wrap-around
     * in the handler and decides whether auto-scroll starts at all.
     */
    public List<? extends BannerImageInfo> mDatas;
    private MyHandler handler;
    private OnItemClickListener onItemClickListener;
    private OnViewPageChangeListener onViewPageChangeListener;
    private FragmentManager fm;
    private CustomFragmentPagerAdapter frgAdapter;
    public List<BannerFragment> bannerFragmentList;
    private BannerFragment _currentFragment;
    /**
     * Set only by the three-argument overload. The two-argument overload applies whatever value is
     * stored here, which is the last three-argument type, or 0 if that overload never ran.
     */
    private int type;
    private boolean listenerSet;

    public void setOnViewPageChangeListener(OnViewPageChangeListener onViewPageChangeListener) {
        this.onViewPageChangeListener = onViewPageChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void setListener() {
        if (listenerSet) {
            return;
        }
        listenerSet = true;
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onViewPageChangeListener != null) {
                    onViewPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (onViewPageChangeListener != null) {
                    onViewPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onViewPageChangeListener != null) {
                    onViewPageChangeListener.onPageScrollStateChanged(state);
                }

            }
        });
    }

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        CreateUtils.trace(AutoScrollViewPager.this, "init()");
        handler = new MyHandler();
        bannerFragmentList = new ArrayList<>();
        // fm has not been assigned yet, so this first adapter has a null FragmentManager. Both
        // data setters replace it.
        frgAdapter = new CustomFragmentPagerAdapter(fm, bannerFragmentList);
        setAdapter(frgAdapter);
    }

    public void setCustomAdapterDatas(FragmentManager fm, List<? extends BannerImageInfo> mDatas) {
        this.fm = fm;
        this.mDatas = mDatas;
        bannerFragmentList = new ArrayList<>();
        bannerFragmentList.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            CreateUtils.trace(AutoScrollViewPager.this, "setCustomAdapterDatas() imageUrl = " + mDatas.get(i).getImgUrl());
            BannerImageInfo bannerImageInfo = this.mDatas.get(i);
            BannerFragment f1 = new BannerFragment();
            f1.setImgUrl(bannerImageInfo.getImgUrl());
            f1.setParams(bannerImageInfo.getParams());
            f1.setType(type);
            bannerFragmentList.add(f1);
        }
        CreateUtils.trace(AutoScrollViewPager.this, "setCustomAdapterDatas() bannerFragmentList.size = " + bannerFragmentList.size());
        // The old adapter is pointed at the new list before a fresh adapter over the same list
        // takes its place. The fresh one starts with none of the old adapter's fragment or
        // saved-state cache.
        frgAdapter.setFragments(bannerFragmentList);
        frgAdapter = new CustomFragmentPagerAdapter(fm, bannerFragmentList);
        setAdapter(frgAdapter);
        frgAdapter.notifyDataSetChanged();
        // Keeps one page on each side of the current one alive.
        setOffscreenPageLimit(1);
        setCurrentItem(0);
        setListener();
    }

    public void setCustomAdapterDatas(FragmentManager fm, List<? extends BannerImageInfo> mDatas, int type) {
        this.fm = fm;
        this.mDatas = mDatas;
        bannerFragmentList = new ArrayList<>();
        for (int i = 0; i < this.mDatas.size(); i++) {
            BannerImageInfo bannerImageInfo = this.mDatas.get(i);
            BannerFragment f1 = new BannerFragment();
            f1.setImgUrl(bannerImageInfo.getImgUrl());
            f1.setParams(bannerImageInfo.getParams());
            f1.setType(type);
            bannerFragmentList.add(f1);
        }
        this.type = type;
        frgAdapter = new CustomFragmentPagerAdapter(fm, bannerFragmentList);
        setAdapter(frgAdapter);
        frgAdapter.notifyDataSetChanged();
        setOffscreenPageLimit(1);
        setCurrentItem(0);
        setListener();
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void startAutoScroll() {
        if (delayTime != 0) {
            startAutoScroll(delayTime);
        } else {
            startAutoScroll(DEFAULT_DELAY_TIME);
        }
    }

    public void startAutoScroll(long delayTime) {
        // With zero or one item, auto-scroll never starts.
        if (mDatas.size() > 1) {
            this.delayTime = delayTime;
            handler.removeMessages(MSG_AUTO_SCROLL);
            handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, delayTime);
        }
    }

    public void stopAutoScroll() {
        handler.removeMessages(MSG_AUTO_SCROLL);
        CreateUtils.trace(AutoScrollViewPager.this, "stopAutoScroll()");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // Unlike the home banner, touching down does not stop auto-scroll. Only move, cancel
            // and other actions stop it, and ACTION_UP restarts it.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
            default:
                stopAutoScroll();
        }
        return super.onTouchEvent(ev);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    // With 3 items on page 2, 2 + 1 >= 3, so the pager returns to page 0 instead
                    // of moving past the end.
                    if (AutoScrollViewPager.this.getCurrentItem() + 1 >= mDatas.size()) {
                        AutoScrollViewPager.this.setCurrentItem(0);
                    } else {
                        AutoScrollViewPager.this.setCurrentItem(AutoScrollViewPager.this.getCurrentItem() + 1);
                    }
                    sendEmptyMessageDelayed(MSG_AUTO_SCROLL, delayTime);
                    break;
                default:
                    super.handleMessage(msg);
            }
            super.handleMessage(msg);
        }
    }

    public interface OnViewPageChangeListener{
        void onPageSelected(int position);
        void onPageScrolled(int position, float offset, int offsetPixels);
        void onPageScrollStateChanged(int state);
    }

    public interface OnItemClickListener{
        void onItem(View view, int position);
    }

    /**
     * 用于管理fragment的适配器类
     */
    class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {

        // 用于存放生成的fragment对象
        private List<BannerFragment> fragments;

        /**
         * 构造方法
         */
        public CustomFragmentPagerAdapter(FragmentManager fragmentManager, List<BannerFragment> fragment ) {
            super(fragmentManager);
            fragments = fragment;
        }

        public void setFragments(List<BannerFragment> fragments) {
            this.fragments = fragments;
        }


        /**
         * 获取fragment，如果存在就取出来，不存在就新建。
         */
        @Override
        public Fragment getItem(final int position) {
            // Returns the fragment already built in setCustomAdapterDatas. The click listener is
            // set again on each call and captures this position as the index it reports.
            BannerFragment fragment = fragments.get(position);
            if (fragment != null) {
                fragment.setOnClick(new BannerFragment.OnClick() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItem(view, position);
                        }
                    }
                });
                return fragment;
            } else {
                // A null list entry is logged and replaced by an empty BannerFragment with no
                // image or click listener.
                CreateUtils.trace(AutoScrollViewPager.this, "AutoScrollViewPager getItem() = null");
                return new BannerFragment();
            }
        }

        @Override
        public int getCount() {
            if (fragments == null || fragments.size() == 0) {
                return 0;
            }
            return fragments.size();
        }
    }
}
