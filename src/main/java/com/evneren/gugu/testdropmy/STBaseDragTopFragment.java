package com.evneren.gugu.testdropmy;

import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.testdropmy.base.RefreshDragTopLayout;

/**
 * A page with a top part over its content, held in a {@link RefreshDragTopLayout} that shows when
 * the page is refreshing. Subclasses reload on onReload and fetch the next page on loadMore.
 */
public abstract class STBaseDragTopFragment extends BaseFragment {

    private RefreshDragTopLayout mDragTopLayout;

    public abstract void onReload();

    public abstract void loadMore();

    public void bindRefreshDragTopAdapter(RefreshDragTopLayout layout) {
        mDragTopLayout = layout;
    }

    public RefreshDragTopLayout getDragTopLayout() {
        return mDragTopLayout;
    }

    public void startRefreshState() {
        if (mDragTopLayout != null) {
            mDragTopLayout.setRefreshing(true);
        }
    }

    public void stopRefreshState() {
        if (mDragTopLayout != null) {
            mDragTopLayout.setRefreshing(false);
        }
    }
}
