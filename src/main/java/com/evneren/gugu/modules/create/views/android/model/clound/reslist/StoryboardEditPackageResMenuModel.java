/*
 * Lists the storyboards for one direction and lets the user pick one in the comic editor. Setting
 * a different direction id discards the list and marks the model uninitialised. refresh then asks
 * StoryboardResListApi for that direction, with this model as the callback, and the success or
 * fail callback updates the flags and notifies the presenter. Tapping an item posts the
 * StoryboardBean itself as editor event 14.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.api.StoryboardResListApi;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoryboardEditPackageResMenuModel extends AbsPackageResMenuModel<StoryboardBean> implements
        StoryboardResListApi.IStoryboardResListApi {

    private String directionID;
    private StoryboardResListApi storyboardResListApi;

    public StoryboardEditPackageResMenuModel() {
        storyboardResListApi = new StoryboardResListApi(null);
    }

    public String getDirectionID() {
        return directionID;
    }

    public void setDirectionID(String directionID) {
        // Only a change resets state: setting "a" twice keeps the list, while "a" then "b" clears
        // it. A first call while the field is still null always resets, even when null is passed.
        if (this.directionID == null || !this.directionID.equals(directionID)) {
            this.directionID = directionID;
            isInit = false;
            resList.clear();
            if(getPresenter()!=null){
                // Unlike setPackageId in StoryboardPackageResMenuModel, this also tells the
                // presenter to reset its view status.
                getPresenter().resetViewStatus();
            }
        }
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_comic_edit_storyboard);
    }

    @Override
    public Uri getPackageResImage(int position) {
        // Thumbnails are requested as 60dp squares converted to pixels, built from the item's
        // cloud-spliced title thumbnail URL.
        return TPUtil.parseImgUrl(TPUtil.cloudSpliceUrl(resList.get(position).getTitle_thumb()),
                ScreenUtil.dpToPx(60.0F), ScreenUtil.dpToPx(60.0F), 70);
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
        StoryboardBean data = resList.get(position);
        EventBus.getDefault().post(new EditorEvent(14, data));
    }

    @Override
    public boolean refresh() {
        if(presenter!=null){
            presenter.loading(this);
        }
        // isUpdating stays true until one of the callbacks clears it. This refresh returns false,
        // while StoryboardPackageResMenuModel.refresh returns true.
        isUpdating = true;
        storyboardResListApi.getStoryboardResList(directionID, this);
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public void onStoryboardResListApiSuccess(List<StoryboardBean> listData) {
        isInit = true;
        isUpdating = false;
        resList.clear();
        // A success replaces the whole list. loadMore returns false, so there are no further pages
        // to append.
        resList.addAll(listData);
        if(getPresenter()!=null){
            getPresenter().onRefreshPackageRes(this);
        }
    }

    @Override
    public void onStoryboardResListApiFail(String msg) {
        // A failure leaves the previous list and isInit as they were.
        isUpdating = false;
        if(presenter!=null){
            presenter.loadFail(this);
        }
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
