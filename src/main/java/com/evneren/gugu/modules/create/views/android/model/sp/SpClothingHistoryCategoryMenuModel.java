/*
 * Shows recently used clothing packages for the current character, read at once from the local
 * cloud cache rather than fetched. refresh rebuilds dataList from the list stored under "30" plus
 * the gender, the key SpClothingCategoryResListModel writes when a package is clicked. That is why
 * the network callbacks and paging methods here do nothing. As in that model, position 0 holds
 * null and acts as the shop entry.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;

import java.util.List;

public class SpClothingHistoryCategoryMenuModel extends AbsSpCreateCategoryResModel<ResList> {

    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        if (characterData != null) {
            if (presenter != null) {
                presenter.loading(this);
            }
            // The rebuild finishes within this call, so isUpdating is not set, and isInit is
            // cleared only until the presenter has been notified.
            isUpdating = false;
            isInit = false;
            dataList.clear();
            // The shop slot goes in before the cached entries so they start at position 1; with no
            // cache the list holds only that slot.
            dataList.add(0, null);
            List<ResList> json = CacheManager.getCloudCacheRes("30" + characterData.getGender());
            if (json != null) {
                dataList.addAll(json);
            }
            if (presenter != null) {
                presenter.onRefreshCategoryRes(this);
            }
            isInit = true;

        }
        // Returns false in every case, since nothing is left pending.
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public void onRefreshSuccess(final List json) {

    }

    @Override
    public void onLoadMoreSuccess(List json) {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onFail(String message) {

    }

    @Override
    public void setCacheResKey(int gender) {

    }

    @Override
    public void setColumnId(String columnId) {

    }

    @Override
    public int getResCount() {
        return dataList.size();
    }

    @Override
    public int getResPlaceImage(int position) {
        return R.drawable.emptystate_clothes;
    }

    @Override
    public Uri getResImageUrl(int position) {
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(dataList.get(position).getThumbnail(), 60, 60);
    }

    @Override
    public String getResName(int position) {
        return null;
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
    public void onClickPackageRes(int position) {
        if(position == 0) {
            EditorView editorView = getEditorView();
            if (editorView != null) {
                ClothingStoreDialog.openClothingShop(characterData.getGender(), 0, editorView.getActivity().getSupportFragmentManager());
            }
        } else {
            super.onClickPackageRes(position);
            // Non-zero positions reuse the cached resource id to request the package's part
            // details.
            mSpDIYPackagePartInfoApi.getData("" + dataList.get(position).getRes_id());
        }
    }
}
