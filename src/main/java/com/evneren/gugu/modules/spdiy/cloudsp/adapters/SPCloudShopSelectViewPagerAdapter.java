/*
 * A PagerAdapter in which each page shows one sublist of SpDiyPackage in an
 * SPCloudSelectViewPageView. setmDatas stores the list of pages and, only while no views exist,
 * makes one page view per sublist. instantiateItem gives the view at a position its sublist, the
 * tab id and the page index before adding it to the pager, or creates and appends a view if none
 * is cached there. destroyItem detaches the view but keeps it cached for reuse.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.cloudsp.views.SPCloudSelectViewPageView;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.ArrayList;
import java.util.List;

public class SPCloudShopSelectViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Starting with an empty list makes getCount 0 until setmDatas is called.
     */
    private List<List<SpDiyPackage>> mDatas = new ArrayList<>();
    private List<SPCloudSelectViewPageView> views;
    private int tabId;

    public SPCloudShopSelectViewPagerAdapter(Context mContext, int tabId) {
        this.mContext = mContext;
        views = new ArrayList<>();
        this.tabId = tabId;
    }

    public List<SPCloudSelectViewPageView> getViews() {
        return views;
    }

    public void setmDatas(List<List<SpDiyPackage>> mDatas) {
        this.mDatas = mDatas;
        // Later calls keep the existing views even if the page count changes. Positions without a
        // cached view are created in instantiateItem instead.
        if (views.size() == 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                SPCloudSelectViewPageView spCloudSelectViewPageView = new SPCloudSelectViewPageView(mContext);
                views.add(spCloudSelectViewPageView);
            }
        }
    }

    public List<List<SpDiyPackage>> getmDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // A null or empty page list both count as zero pages.
        return mDatas == null || mDatas.size() == 0 ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object;
        if (views.size() > position && views.get(position) != null) {
            CreateUtils.trace(this, "container()");
            // Data is pushed again on every instantiation, so a reused view shows the current
            // sublist even after setmDatas replaced mDatas.
            views.get(position).setDatas(mDatas.get(position), tabId, position);
            container.addView(views.get(position));
            object = views.get(position);
        } else {
            CreateUtils.trace(this, "instantiateItem()");
            SPCloudSelectViewPageView spCloudSelectViewPageView = new SPCloudSelectViewPageView(mContext);
            object = spCloudSelectViewPageView;
            spCloudSelectViewPageView.setDatas(mDatas.get(position), tabId, position);
            container.addView(spCloudSelectViewPageView);
            views.add(spCloudSelectViewPageView);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached from the pager; it stays in views, so the next instantiateItem
        // for this position reuses it.
        container.removeView(views.get(position));
    }
}
