/*
 * Shows the storyboard directions the user picked before, read from the local cloud cache under
 * the inherited key rather than from the network. refresh fills the list synchronously, tells the
 * presenter it is loading and then that it has refreshed, and finally returns whatever the base
 * refresh returns. Tapping a row converts the direction into a storyboard and posts it as editor
 * event 13, without writing to the cache again.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;

import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.models.StoryboardDirection;
import com.evneren.gugu.modules.create.views.android.model.AbsHistoryPackageInfoResListMenuModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoryboardHistoryPackageInfoResListMenuModel
        extends AbsHistoryPackageInfoResListMenuModel<StoryboardDirection> {

    public StoryboardHistoryPackageInfoResListMenuModel(int cacheResKey) {
        super(cacheResKey);
    }

    @Override
    public Uri getPackageResImage(int position) {
        // Width and height are both the inherited w, so the thumbnails are square.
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
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        // The list is cleared first, so a missing cache entry (null) leaves it empty rather than
        // showing stale rows.
        resList.clear();
        List<StoryboardDirection> list = CacheManager
                .getCloudCacheStoryboardDirectionRes(key);
        if (list != null) {
            resList.addAll(list);
        }
        if (presenter != null) {
            // The presenter is told about the new rows before the base refresh runs.
            presenter.onRefreshPackageRes(this);
        }
        return super.refresh();
    }

    @Override
    public void onClickPackageRes(int position) {
        EventBus.getDefault()
                .post(new EditorEvent(
                        13,
                        ConversionModelManager
                                .createStoryBoard(resList.get(position))));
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
