/*
 * Loads the packages of one category through MyPackageCategoryApi and shows them as a resource
 * grid whose first slot is a back item. onBeforeBind drops the loaded data whenever getBlockSize()
 * no longer matches the size used for the last load. refresh then sends a request with the current
 * size and marks the model as updating. The IListCallback success or failure handler clears that
 * flag and reports the result to the presenter. Subclasses decide what a click on a package opens,
 * storing the chosen package model in the protected model field.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.views.android.api.MyPackageCategoryApi;
import com.evneren.gugu.modules.create.views.android.model.AbsCreateCategoryResModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.highlight.event.CreateMenuTipEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsCategoryAllPackageModel extends AbsCreateCategoryResModel<MyPackageCategoryData> implements IListCallback<MyPackageCategoryData> {

    /**
     * Block size captured by the last onBeforeBind and sent with each request; it stays null until
     * the first bind.
     */
    private String currentBlockSize;
    protected IPackageResMenuModel model;

    protected MyPackageCategoryApi myPackageCategoryApi;

    private String categoryId;
    private String spType;

    public AbsCategoryAllPackageModel(String categoryId, String spType) {
        this.categoryId = categoryId;
        this.spType = spType;
        myPackageCategoryApi = new MyPackageCategoryApi(null);
    }

    @Override
    public void onBeforeBind() {
        // The first bind always resets because the captured size is still null; later binds reset
        // only when the size has changed, which forces a reload at the new size.
        if(currentBlockSize == null || !currentBlockSize.equals(getBlockSize())) {
            isInit = false;
            dataList.clear();
            currentBlockSize = getBlockSize();
        }

    }

    public IPackageResMenuModel getModel() {
        return model;
    }

    @Override
    public boolean refresh() {
        if(presenter != null)
            presenter.loading(this);

        isUpdating = true;
        // This model passes itself as the callback, so the response arrives in onGetListSuccess or
        // onGetListFail.
        myPackageCategoryApi.myPackageCategory(categoryId, spType, currentBlockSize, this);

        return super.refresh();
    }

    @Override
    public boolean loadMore() {
        // Paging is not supported; the whole category arrives in one response.
        return false;
    }

    @Override
    public void onGetListSuccess(List<MyPackageCategoryData> dataList) {
        isInit = true;
        isUpdating = false;

        this.dataList.clear();
        this.dataList.addAll(dataList);
        // With the null at index 0, every position-based getter below treats position 0 as the
        // back item. For example, 3 packages give getResCount() 4, and positions 1 to 3 map to the
        // packages.
        this.dataList.add(0, null); // 额外增加一个返回操作的item

        if (null != presenter) {
            presenter.onRefreshCategoryRes(this);
        }
        // Posts a CreateMenuTipEvent built from the literal 11 after every successful load.
        EventBus.getDefault().post(new CreateMenuTipEvent(11));
    }

    @Override
    public void onGetListFail(String error) {
        isUpdating = false;

        if(null != presenter) {
            presenter.loadFail(this);
        }
    }

    @Override
    public int getResCount() {
        return dataList.size();
    }

    @Override
    public Uri getResImageUrl(int position) {
        // Position 0 shows the fixed fzd drawable. Any other position builds a URL from the
        // package's title image, with 60 and 60 passed to TPUtil.cloudSpliceUrl.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(dataList.get(position).getTitle_image(), 60, 60);
    }

    @Override
    public String getResName(int position) {
        // The back item has an empty name.
        return position == 0 ? "" : dataList.get(position).getName();
    }

    @Override
    public boolean isShowResName(int position) {
        return true;
    }

    @Override
    public boolean isNameShowInside(int position) {
        return true;
    }

    /**
     * These IListCallback hooks do nothing here; results arrive only through onGetListSuccess and
     * onGetListFail.
     */
    @Override
    public void onRefreshSuccess(List<MyPackageCategoryData> dataList) {

    }

    @Override
    public void onLoadMoreSuccess(List<MyPackageCategoryData> dataList) {

    }

    @Override
    public void onNoMoreData() {

    }

    @Override
    public void onFail(String msg) {

    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        // The null check skips the back item at index 0. Clicking a real package clears its
        // has_new flag.
        if (dataList != null && dataList.size() > 0 && dataList.get(position) != null){
            dataList.get(position).setHas_new(0);
        }
    }

    @Override
    public boolean getIsNewTab(int position) {
        MyPackageCategoryData data = dataList.get(position);
        // The back item at index 0 is null, so it never shows a new tag.
        return data != null && data.getNewTag();
    }
}
