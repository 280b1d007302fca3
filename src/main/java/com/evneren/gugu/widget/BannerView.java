/*
 * Shows a paging banner built from an inflated layout that holds an AutoScrollViewPager and a
 * SmallDotView indicator. setBannerData stores the fragment manager and the list. It then calls
 * init, which passes both to the pager, sizes the dots to the list and registers this view as the
 * pager's click and page-change listener. Page selections move the dot index, and item clicks go
 * to the listener from setOnItemListener, so neither happens before setBannerData.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

public class BannerView<BannerImageInfo> extends FrameLayout implements AutoScrollViewPager.OnItemClickListener,
        AutoScrollViewPager.OnViewPageChangeListener {


    private FragmentManager mFragmentManager;
    private List<com.evneren.gugu.model.BannerImageInfo> mDatas;
    private AutoScrollViewPager mAutoScrollViewPager;
    private SmallDotView mSmallDotView;
    private OnItemClickListener onItemListener;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        View mView = inflate(getContext(), R.layout.view_banner_head, this);
        mAutoScrollViewPager = (AutoScrollViewPager) mView.findViewById(R.id.autoHomeScrollViewPager);
        mSmallDotView = (SmallDotView) mView.findViewById(R.id.smallDotView);


    }

    /**
     * The list must not be null, since init reads its size; calling this again re-runs init with
     * the new list.
     */
    public void setBannerData(FragmentManager fm, List<com.evneren.gugu.model.BannerImageInfo> mDatas) {
        this.mFragmentManager = fm;
        this.mDatas = mDatas;

        init();
    }

    public void setOnItemListener(OnItemClickListener onItemListener) {
        this.onItemListener = onItemListener;
    }
    /**
     * Forces the dots visible, so calling it after setBannerData with fewer than two items undoes
     * the hiding done in init.
     */
    public void setmSmallDotView(int resSelect,int resUnSelect,int drawPadding)
    {
        mSmallDotView.setChechedAndUnChecked(resSelect,resUnSelect,drawPadding);
        mSmallDotView.setVisibility(View.VISIBLE);
    }
    public interface OnItemClickListener {
        public void onBannerItem(View goodView, int position);
    }

    private void init() {
        mAutoScrollViewPager.setCustomAdapterDatas(mFragmentManager, mDatas, 1);
        mSmallDotView.setCount(mDatas.size());
        // With zero or one banner there is nothing to page through, so the indicator is hidden.
        if (mDatas.size() < 2) {
            mSmallDotView.setVisibility(View.GONE);
        } else {
            mSmallDotView.setVisibility(View.VISIBLE);
        }

        mAutoScrollViewPager.setOnItemClickListener(this);
        mAutoScrollViewPager.setOnViewPageChangeListener(this);


    }

    /**
     * Fills the screen width and keeps the given aspect ratio: width 750 and hright 300 on a
     * 1080-pixel screen give 1080 * 300 / 750 = 432 pixels high; width 0 throws
     * ArithmeticException.
     */
    public void setParams(int width, int hright) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * hright / width);
        mAutoScrollViewPager.setLayoutParams(params);
    }

    @Override
    public void onItem(View view, int position) {
        if (onItemListener != null)
            onItemListener.onBannerItem(view, position);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mSmallDotView.setIndex(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
