/*
 * Loads one cloud package by id and exposes its resources as a single, non-paged list. refresh
 * notifies the presenter, sets isUpdating and asks CloudShopApi for the package. The shared
 * callback then either replaces resList and title through setPackageListData, or clears isUpdating
 * and reports loadFail. Changing the id with setPackageId discards old data, so the next refresh
 * starts clean.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;

public abstract class AbsCloudPackageInfoResListMenuModel extends AbsPackageResMenuModel<ResList> {
    protected String packageId;

    private String title = "";

    /**
     * Shared by every refresh, so each response goes through the same success and failure
     * handling.
     */
    protected SingleTypeCallback<PackageList> packageInfoCallback = new SingleTypeCallback<PackageList>(null) {
        @Override
        public void onSuccess(PackageList data) {
            setPackageListData(data);
        }

        @Override
        public void onFail(String msg) {
            // isInit is left as it was, so a failed reload does not mark the model loaded.
            isUpdating = false;
            if (presenter != null) {
                presenter.loadFail(AbsCloudPackageInfoResListMenuModel.this);
            }
        }
    };

    public AbsCloudPackageInfoResListMenuModel setPackageId(String packageId) {
        // Uses equals, so setting an equal id string keeps loaded data. Returning this lets
        // callers chain the call.
        if (this.packageId == null || !this.packageId.equals(packageId)) {
            this.packageId = packageId;
            isInit = false;
            resList.clear();
        }

        return this;
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getPackageResPlaceImage(int position) {
        return R.drawable.create_comic_default;
    }

    @Override
    public Uri getPackageResImage(int position) {
        return TPUtil.cloudSpliceUrl(resList.get(position).getThumbnail(), w, w);
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public String getPackageResName(int position) {
        return null;
    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            // The presenter is told about loading before the request starts; without a presenter
            // the request still runs.
            presenter.loading(this);
        }

        isUpdating = true;
        CloudShopApi.getPackageInfoStatic(packageId, packageInfoCallback);
        return true;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    /**
     * Replaces rather than appends, since the package is fetched whole. presenter must already be
     * set, as it is called below without a null check.
     */
    protected void setPackageListData(PackageList data) {
        isUpdating = false;
        isInit = true;
        // title stays an empty string until the first successful response.
        title = data.getName();
        resList.clear();
        resList.addAll(data.getRes_list());
        presenter.onRefreshPackageRes(this);
    }
}
