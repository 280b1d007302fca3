/*
 * Lists the storyboard directions of one package, fetched from GetStoryboardDirectionApi.
 * setPackageId drops the list and marks the model uninitialised when the id changes. refresh
 * starts the request with an anonymous callback that replaces the list and notifies the presenter
 * on success, or reports loadFail on failure. Tapping a direction saves it to the cloud cache with
 * key 3 and posts a storyboard built from it as editor event 13.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;

import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.api.GetStoryboardDirectionApi;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.models.StoryboardDirection;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoryboardPackageResMenuModel extends
                                           AbsPackageResMenuModel<StoryboardDirection> {

    private String packageId;
    private String title;
    private GetStoryboardDirectionApi api;

    public StoryboardPackageResMenuModel() {
        api = new GetStoryboardDirectionApi(null);
    }

    public void setPackageId(String packageId) {
        // An unchanged id keeps the loaded list, while a different id, or any call while the field
        // is null, clears it. Unlike the storyboard edit model, the presenter is not told here.
        if (this.packageId == null || !this.packageId.equals(packageId)) {
            this.packageId = packageId;
            isInit = false;
            resList.clear();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Uri getPackageResImage(int position) {
        return TPUtil
                .cloudSpliceUrl(resList.get(position).getTitle_thumb(), w, w);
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
    public void onClickPackageRes(int position) {
        // The direction is cached before the post call, so it is already stored when any
        // subscriber handles event 13.
        CacheManager
                .saveCloudCacheStoryboardDirectionRes(resList.get(position),
                        3);
        EventBus.getDefault()
                .post(new EditorEvent(
                        13,
                        ConversionModelManager
                                .createStoryBoard(resList.get(position))));
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        isUpdating = true;
        // The callback writes isInit, isUpdating and resList on the outer instance. It reads
        // presenter only when the result arrives, so if no presenter is attached at that moment,
        // notification is skipped.
        api.getStoryboardDirection(packageId, new
                IListCallback<StoryboardDirection>() {
                    @Override
                    public void onGetListSuccess(List<StoryboardDirection> list) {
                        isInit = true;
                        isUpdating = false;
                        // Results replace the list rather than extend it. loadMore returns false,
                        // so there is no paging.
                        resList.clear();
                        resList.addAll(list);
                        if (presenter != null) {
                            presenter.onRefreshPackageRes
                                    (StoryboardPackageResMenuModel.this);
                        }
                    }

                    @Override
                    public void onGetListFail(String message) {
                        // A failure keeps the previous list and isInit untouched.
                        isUpdating = false;
                        if (presenter != null) {
                            presenter.loadFail(StoryboardPackageResMenuModel.this);
                        }
                    }
                });
        return true;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public boolean hasShop() {
        return false;
    }
}
