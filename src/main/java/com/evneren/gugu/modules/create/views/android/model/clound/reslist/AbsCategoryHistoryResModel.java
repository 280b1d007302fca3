/*
 * Shows a locally cached history of cloud resources as a thumbnail grid, with no network paging.
 * refresh rebuilds dataList from CacheManager under a key that a subclass may suffix with the
 * block size, and places a null placeholder at index 0, which getResImageUrl draws as a fixed
 * drawable. The paging and network callbacks are empty, so the list changes only when refresh is
 * called.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.views.android.model.AbsCreateCategoryResModel;

import java.util.List;

public abstract class AbsCategoryHistoryResModel extends AbsCreateCategoryResModel<ResList> {

    /**
     * Base cache key; when isBlockSizeDiff is true it is joined with the block size, e.g. key 10
     * and block size "2" read the cache entry "10_2".
     */
    private int key;

    public AbsCategoryHistoryResModel(int cacheResKey) {
        key = cacheResKey;
    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        isInit = false;
        isUpdating = false;
        dataList.clear();
        // Slot 0 is kept for the leading entry and cached items start at index 1, so getResCount
        // returns the cache size plus one, e.g. 5 cached items give 6.
        dataList.add(0, null);
        List<ResList> list = CacheManager.getCloudCacheRes(isBlockSizeDiff() ? key + "_" + getBlockSize() : key + "");
        if (list != null) {
            dataList.addAll(list);
        }
        presenter.onRefreshCategoryRes(this);
        return false;
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public int getResCount() {
        return dataList.size();
    }

    @Override
    public Uri getResImageUrl(int position) {
        // Position 0 holds null, so it is served from the drawable instead of being dereferenced;
        // every other item gets a 60x60 thumbnail URL.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(dataList.get(position).getThumbnail(), 60, 60);
    }

    @Override
    public String getResName(int position) {
        return "";
    }

    @Override
    public boolean isShowResName(int position) {
        return false;
    }

    @Override
    public boolean isNameShowInside(int position) {
        return false;
    }

    @Override
    public void onRefreshSuccess(List<ResList> list) {

    }

    @Override
    public void onLoadMoreSuccess(List<ResList> list) {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onFail(String msg) {

    }

    /**
     * Lets each subclass decide whether the cache key carries the current block size.
     */
    protected abstract boolean isBlockSizeDiff();
}
