/*
 * Loads the storyboard package list from GetStoryboardListApi, with this model as the list
 * callback. On success the list is replaced and a null placeholder is put at index 0 for the
 * recently used entry. The presenter is then told to click position 0. Each method that takes a
 * position treats index 0 apart, because no bean sits there: selection comes from
 * isRecentSelected, and the icon from a local drawable. onClickPackage picks the resource-list
 * model from a cache keyed by list position. It then makes that model the current one.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.api.GetStoryboardListApi;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StoryboardHistoryPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StoryboardPackageResMenuModel;

import java.util.List;

public class StoryboardPackageMenuModel extends AbsPackageMenuModel<StoryboardBean> implements IListCallback<StoryboardBean>{
    /**
     * Selection state for the index-0 entry, which has no bean to hold a flag.
     */
    private boolean isRecentSelected = true;
    private GetStoryboardListApi mGetStoryboardListApi;

    public StoryboardPackageMenuModel() {
        mGetStoryboardListApi = new GetStoryboardListApi(null);
    }


    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        // The flag is cleared in both callbacks.
        isUpdating = true;
        mGetStoryboardListApi.getStoryboardList(this);
        // The call returns at once; the list arrives later through onGetListSuccess.
        return true;
    }

    @Override
    public boolean loadMore() {
        // Every package comes in one request, so no further page is loaded.
        return false;
    }

    @Override
    public Uri getPackageUri(int position) {
        if (position == 0) {
            // Index 0 is the null placeholder, so its icon comes from a local drawable.
            return UriUtil.getUriForResourceId(R.drawable.icon_recent_normal);
        }

        // The inherited w is passed as both width and height.
        return TPUtil.cloudSpliceUrl(packageList.get(position).getTitle_image(), w, w);
    }

    @Override
    public boolean hasNewTag(int position) {
        return false;
    }

    @Override
    public boolean isSelect(int position) {
        if (position == 0) {
            return isRecentSelected;
        }else {
            return packageList.get(position).isSelect();
        }
    }

    @Override public void onClickPackage(int position) {
        // Starting at 1 skips the null placeholder while clearing every bean's flag.
        for (int i = 1; i < packageList.size(); i++) {
            packageList.get(i).setSelect(false);
        }

        // The cache key is the position, not the package id.
        IPackageResMenuModel model = packageResMenuModelCache.get(position);
        if (position != 0) {
            isRecentSelected = false;
            packageList.get(position).setSelect(true);

            if (model == null) {
                model = new StoryboardPackageResMenuModel();
            }
        } else {
            isRecentSelected = true;

            if (model == null) {
                // Index 0 gets the history model, built with 3.
                model = new StoryboardHistoryPackageInfoResListMenuModel(3);
            }
        }

        packageResMenuModelCache.put(position, model);
        // Package id and title are set again on every click, so a model cached at a position takes
        // the bean now at that position.
        if (model instanceof StoryboardPackageResMenuModel && position != 0) {
            StoryboardBean storyboardBean = packageList.get(position);
            ((StoryboardPackageResMenuModel) model).setPackageId(storyboardBean.getPackage_id());
            ((StoryboardPackageResMenuModel) model).setTitle(storyboardBean.getName());
        }
        currentPackageResMode = model;
    }

    @Override
    public void onGetListSuccess(List<StoryboardBean> datas) {
        isInit = true;
        isUpdating = false;
        // For example, 3 beans give a list of size 4: null at 0 and beans at 1 to 3.
        packageList.clear();
        packageList.addAll(datas);
        // 第0位为最近使用
        packageList.add(0, null);
        isRecentSelected = true;
        // Selects the recently used entry through the presenter, which then calls back into
        // onClickPackage.
        presenter.onClickPackage(0);
    }

    @Override
    public void onGetListFail(String errorMessage) {
        // On failure the previous list and isInit stay as they were.
        isUpdating = false;
    }

}
