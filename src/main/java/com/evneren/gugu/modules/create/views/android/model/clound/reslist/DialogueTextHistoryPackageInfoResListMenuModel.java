/*
 * Lists dialogue resources cached under key "17" (saved by
 * DialogueTextCloudPackageInfoResListMenuModel), behind a fixed entry at index 0 that shows the
 * fzd drawable. refresh clears and rebuilds resList synchronously, notifies the presenter and then
 * calls the parent refresh. Clicking index 0 posts EditorEvent(2, 5), and other positions become
 * dummy dialog data posted as EditorEvent(7, data, this).
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.views.android.model.AbsHistoryPackageInfoResListMenuModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DialogueTextHistoryPackageInfoResListMenuModel
        extends AbsHistoryPackageInfoResListMenuModel<ResList> {

    public DialogueTextHistoryPackageInfoResListMenuModel(int cacheResKey) {
        super(cacheResKey);
    }

    @Override
    public Uri getPackageResImage(int position) {
        // Thumbnails other than index 0 go through TPUtil.cloudSpliceUrl at the square size w.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(resList.get(position).getThumbnail(), w, w);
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
    public void onBeforeBind() {}

    @Override
    public boolean hasShop() {
        return true;
    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        resList.clear();
        // The null placeholder is added before the cache entries. Position 0 is the placeholder
        // even with a null or empty cache, and positions 1 to n are cached items.
        resList.add(0, null);
        List<ResList> cloudCache = CacheManager.getCloudCacheRes("17");
        if (cloudCache != null) {
            resList.addAll(cloudCache);
        }
        if (presenter != null) {
            presenter.onRefreshPackageRes(this);
        }
        return super.refresh();
    }

    @Override
    public void onClickPackageRes(int position) {
        // Unlike the cloud menu, this shop entry is matched by position and records no shop click.
        if (position == 0) {
            EventBus.getDefault().post(new EditorEvent(2, Integer.valueOf(5)));
        } else {
            DialogData resData = ConversionModelManager.createDummyDialogData(resList.get(position));
            // 标注为云端素材类型
            resData.setIsCloud(true);
            EventBus.getDefault().post(new EditorEvent(7, resData, this));
        }
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }
}
