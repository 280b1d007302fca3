/*
 * Pages a list of shop packages across a ViewPager, eight per page, with a dot indicator that
 * follows the current page. Call setTabId before setPageData, because the tab id is passed to each
 * new adapter; init builds the first adapter with the default tab id 0. setPageData also marks the
 * view as updated for non-zero tabs. onItemClick jumps to a page and passes the click to that
 * page's view. The view also listens for a dialog being cancelled and then shows a reload dialog.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.ReloadDialog;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.cloudsp.adapters.SPCloudShopSelectViewPagerAdapter;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * CloudSP select
 */

public class SPCloudSelectView extends LinearLayout implements DialogInterface.OnCancelListener, ReloadDialog.OnRightBtnClickListener {

    public static final String SP_CLOUD_SHOP_CATEGORY_ID = "categoryId";

    private Context mContext;
    private View mView;

    private ViewPager mViewPager;
    private SmallDotView mSmallDotView;

    private SPCloudShopSelectViewPagerAdapter spCloudShopSelectViewPagerAdapter;
    private int tabId;
    private ReloadDialog reloadDialog;
    /**
     * Set to true by setPageData for non-zero tabs or set directly by setUpdate; read back through
     * isUpdate, which masks it while tabId is 0.
     */
    private boolean isUpdate;

    public SPCloudSelectView(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public SPCloudSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    public SPCloudSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        init();
    }

    private void init() {
        mView = View.inflate(getContext(), R.layout.view_spcloud_select_view, this);

        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mSmallDotView = (SmallDotView) mView.findViewById(R.id.dot);

        // tabId is still 0 here, since no setter can run before the constructor finishes.
        spCloudShopSelectViewPagerAdapter = new SPCloudShopSelectViewPagerAdapter(mContext, tabId);
        mViewPager.setAdapter(spCloudShopSelectViewPagerAdapter);
    }

    public boolean isUpdate() {
        //tabId 为 0 时始终返回 false
        return tabId == 0 ? false : isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    /**
     * page indexes the adapter's page views and position picks the cell within that page; passing
     * false to setCurrentItem jumps without animation.
     */
    public void onItemClick(int page, int position) {
        mViewPager.setCurrentItem(page, false);

        List<SPCloudSelectViewPageView> views = ((SPCloudShopSelectViewPagerAdapter) mViewPager.getAdapter()).getViews();

        if (views == null || views.size() == 0) {
            CreateUtils.trace(this, "onItemClick() views = null or size = 0");
            return;
        }

        // page must be below the number of page views, or get throws IndexOutOfBoundsException.
        SPCloudSelectViewPageView spCloudSelectViewPageView = views.get(page);
        spCloudSelectViewPageView.onItemClick(position);
    }

    /**
     * Splits data into consecutive chunks of at most eight. For example, 19 items give [0,8),
     * [8,16) and [16,19), which is three pages, and an empty list gives no pages. The chunks are
     * subList views backed by data, so structural changes to data afterwards make them invalid.
     */
    private List<List<SpDiyPackage>> sortData(List<SpDiyPackage> data) {
        List<List<SpDiyPackage>> lists = new ArrayList<>();
        for (int i = 0; i < data.size(); i += 8) {
            int toIndex = i + 8;
            if (toIndex > data.size()) toIndex = data.size();

            List<SpDiyPackage> spDiyPackages = data.subList(i, toIndex);
            lists.add(spDiyPackages);
        }

        return lists;
    }

    public void setPageData(List<SpDiyPackage> data) {
        if (tabId != 0) {
            isUpdate = true;
        }

        CreateUtils.trace(this, "setPageData() data = " + data.toString());
        List<List<SpDiyPackage>> lists = sortData(data);

        // A fresh adapter is built and set so the pager rebuilds every page with the current tab
        // id and the new chunks.
        spCloudShopSelectViewPagerAdapter = new SPCloudShopSelectViewPagerAdapter(mContext, tabId);
        spCloudShopSelectViewPagerAdapter.getmDatas().clear();
        spCloudShopSelectViewPagerAdapter.setmDatas(lists);
        spCloudShopSelectViewPagerAdapter.notifyDataSetChanged();

        mViewPager.setAdapter(spCloudShopSelectViewPagerAdapter);

        // The dot count equals the number of eight-item pages, for example 3 for 19 packages.
        mSmallDotView.setCount(lists.size());
        // Each call registers one more page listener; earlier ones stay attached and all move the
        // dots to the same index.
        dotBindViewPager();
    }

    private void dotBindViewPager() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CreateUtils.trace(this, "onCancel() 取消加载");

        // The reload dialog is created once and reused; its right-button listener is set again on
        // each show, and onRightBtn here does nothing.
        if (reloadDialog == null) {
            reloadDialog = new ReloadDialog(getContext());
        }

        reloadDialog.show();
        reloadDialog.setOnRightBtnClickListener(this);
    }

    @Override
    public void onRightBtn() {
    }
}
