/*
 * Lists every clothing package for the character's gender in one request to the package category
 * API, with category 4. The listener callback fills dataList with a null at index 0 that stands
 * for the shop entry. Clicking a package clears its new flags, caches it as a cloud resource and
 * asks the part-info API for its contents. Clicking the null entry opens the clothing shop. The
 * paging callbacks stay empty because results arrive through onPackageListApiSucceed and
 * onPackageListApiError.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.spdiy.SpDIYPackageCategoryListComicApi;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.domain.OnPackageListListener;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.List;

public class SpClothingCategoryAllResModel extends AbsSpCreateCategoryResModel<SpDiyPackage> implements OnPackageListListener {

    /**
     * Each instance has its own API object, which reports back to this model as its
     * OnPackageListListener.
     */
    protected SpDIYPackageCategoryListComicApi api = new SpDIYPackageCategoryListComicApi();

    /**
     * Ignored, because this model always lists the fixed category.
     */
    @Override
    public void setCacheResKey(int cacheResKey) {
        //not need
    }

    @Override
    public void setColumnId(String columnId) {
        //not need
    }

    @Override
    public void onBeforeBind() {
        // no op
    }

    @Override
    public boolean refresh() {
        if(characterData != null) {
            if(presenter != null) {
                presenter.loading(this);
            }
            // Stays true until one of the package-list listener callbacks clears it.
            isUpdating = true;
            int categoryId = 4;
            api.packageCategoryList(categoryId, characterData.getIntGender(), this);
            return true;
        } else {
            // Without character data the base class's refresh decides the result.
            return super.refresh();
        }
    }

    @Override
    public boolean loadMore() {
        // The whole list arrives in one call, so there is nothing more to page.
        return false;
    }

    @Override
    public void setPresenter(ICreateCategoryMenuPresenter presenter) {
        this.presenter = presenter;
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
        // Position 0 is the null shop entry and gets a fixed drawable; packages use their
        // thumbnail sized 60 by 60.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(dataList.get(position).getTitle_thumb(), 60,60);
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
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        // Only position 0 holds null after a successful load, so a null here means the shop entry
        // was clicked.
        SpDiyPackage spDiyPackage = dataList.get(position);
        if(spDiyPackage != null) {
            spDiyPackage.setIs_new(0);
            spDiyPackage.setIsNew(0);
            ResList item = new ResList();
            item.setRes_id(TypeParseUtil.parseInt(spDiyPackage.getId()));
            item.setName(spDiyPackage.getTitle());
            item.setThumbnail(spDiyPackage.getTitle_thumb());
            // The cache key joins "30" with the gender text; a gender of "male" gives "30male".
            CacheManager.saveCloudCacheRes(item, "30" + characterData.getGender());
            mSpDIYPackagePartInfoApi.getData(spDiyPackage.getId());
        } else {
            EditorView editorView = getEditorView();
            if(editorView != null) {
                // The gender text is passed to the shop unchanged here.
                ClothingStoreDialog.openClothingShop(characterData.getGender(), 0, editorView.getActivity().getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onRefreshSuccess(List<SpDiyPackage> data) {
        // not need
    }

    @Override
    public void onLoadMoreSuccess(List<SpDiyPackage> data) {
        // not need
    }

    @Override
    public void onNoMoreData() {
        // not need
    }

    @Override
    public void onFail(String msg) {
        // not need
    }

    @Override
    public void onPackageListApiSucceed(List<SpDiyPackage> packageList, int category) {
        isInit = true;
        isUpdating = false;
        dataList.clear();
        dataList.addAll(packageList);
        // The placeholder is inserted after the data, so packages start at position 1; 12 packages
        // give 13 entries.
        dataList.add(0, null);
        if(presenter != null) {
            presenter.onRefreshCategoryRes(this);
        }
    }

    @Override
    public void onPackageListApiError() {
        // On error the previous list and isInit stay as they were.
        isUpdating = false;
        if(presenter != null) {
            presenter.loadFail(this);
        }
    }

    @Override
    public boolean getIsNewTab(int position) {
        SpDiyPackage spDiyPackage = dataList.get(position);
        // The null shop entry never shows a new tag; a package shows one if either of its two
        // flags is set.
        return spDiyPackage != null && (spDiyPackage.getNewTag() || spDiyPackage.getisNewTag());
    }
}
