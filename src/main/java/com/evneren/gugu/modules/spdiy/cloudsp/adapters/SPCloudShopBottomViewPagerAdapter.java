/*
 * A PagerAdapter over a caller-supplied list of SPCloudSelectView pages that always reports five
 * pages. Each page object is the view itself, so isViewFromObject is a reference comparison.
 * instantiateItem detaches the cached view from any old parent and adds it to the pager,
 * remembering that pager as the container. destroyItem removes the view at the same list position.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.cloudsp.views.SPCloudSelectView;

import java.util.ArrayList;
import java.util.List;

public class SPCloudShopBottomViewPagerAdapter extends PagerAdapter {
    private List<SPCloudSelectView> views;
    private Context mContext;
    private ViewGroup container;
    /**
     * getCount returns this fixed value whatever the list holds. Since views.get(position) runs
     * before the size check, the list must already have an entry at each position from 0 to 4.
     */
    private static final int COUNT = 5;

    public SPCloudShopBottomViewPagerAdapter(Context mContext, List<SPCloudSelectView> views) {
        this.mContext = mContext;
        this.views = new ArrayList<>();
        this.views = views;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    public List<SPCloudSelectView> getViews() {
        return views;
    }

    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        SPCloudSelectView spCloudSelectView = views.get(position);
        Object object;
        if (views.size() > position && spCloudSelectView != null) {
            CreateUtils.trace(this, "instantiateItem() " + position);
            // detach from any previous parent before adding to this container
            ViewGroup p = (ViewGroup) spCloudSelectView.getParent();
            if (p != null) {
                // This empties every child of the old parent without requesting a layout. That way
                // addView below does not fail for a view that still has a parent.
                p.removeAllViewsInLayout();
            }
            container.addView(spCloudSelectView);
            object = views.get(position);
        } else {
            spCloudSelectView = new SPCloudSelectView(mContext);
            views.add(spCloudSelectView);
            object = views.get(position);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view to remove is looked up by position in the list, not taken from the passed
        // object. This matches because instantiateItem returns that same entry.
        container.removeView(views.get(position));
    }

}
