package com.evneren.gugu.common.utils.support.recycler.layoutmanager;

import android.view.View;

import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

/**
 * Gallery layout: one item per page in a horizontal row, the centred item zoomed to maxScale and
 * its neighbours shrinking back to normal size as they move one page away.
 */
public class ScrollZoomLayoutManager extends ViewPagerLayoutManager {

    private final int itemSpace;
    private final float maxScale;

    /**
     * @param itemSpace space between neighbouring items at normal size
     * @param maxScale  scale of the centred item
     */
    public ScrollZoomLayoutManager(int itemSpace, float maxScale) {
        this.itemSpace = itemSpace;
        this.maxScale = maxScale;
    }

    /**
     * Room for the item, the space and the half of the zoom that the centred item grows by on
     * each side.
     */
    @Override
    protected float setInterval() {
        return mDecoratedChildWidth * ((maxScale - 1f) / 2f + 1f) + itemSpace;
    }

    @Override
    protected void setItemViewProperty(View itemView, float targetOffset) {
        float scale = calculateScale(targetOffset);
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
    }

    private float calculateScale(float targetOffset) {
        if (interval <= 0) {
            return 1f;
        }
        float distance = Math.min(1f, Math.abs(targetOffset) / interval);
        return 1f + (maxScale - 1f) * (1f - distance);
    }
}
