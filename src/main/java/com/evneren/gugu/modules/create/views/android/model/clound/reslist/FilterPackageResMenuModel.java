/*
 * Loads a filter list for the current block size from GetFilterListApi and applies the clicked
 * filter through EditorEvents. onBeforeBind clears the list and isInit whenever getBlockSize()
 * differs from the size last seen, so a later refresh reloads for the new size. refresh only
 * starts the request. The callbacks clear isUpdating and then either replace resList and notify
 * the presenter, or report loadFail.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.content.Context;
import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.modules.create.api.GetFilterListApi;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.models.FilterModel;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 滤镜
 *
 */
public class FilterPackageResMenuModel
        extends AbsPackageResMenuModel<FilterModel>
        implements GetFilterListApi.IGetFilterListApi {

    private GetFilterListApi mGetFilterListApi;
    /**
     * Block size seen at the last bind that reset the list; it is null before the first bind.
     */
    private String currentBlockSize;

    public FilterPackageResMenuModel() {
        mGetFilterListApi = new GetFilterListApi(null);
    }

    @Override
    public void onBeforeBind() {

        // On the first bind currentBlockSize is null, so the reset always runs once.
        if (currentBlockSize == null || !currentBlockSize.equals(getBlockSize())) {
            currentBlockSize = getBlockSize();
            isInit = false;
            resList.clear();
        }

    }

    @Override
    public String getTitle() {
        Context context = ContextUtil.getApplication();
        return context.getString(R.string.create_top_points_filter);
    }

    @Override
    public boolean hasShop() {
        return false;
    }

    @Override
    public Uri getPackageResImage(int position) {
        return TPUtil.cloudSpliceUrl(resList.get(position).getTitle_thumb(), w, w);
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public String getPackageResName(int position) {
        return resList.get(position).getTitle();
    }

    @Override
    public void onClickPackageRes(int position) {

        // The entry without a file is the "no filter" entry; it takes the filter off.
        if (TPUtil.isStrEmpty(resList.get(position).getFilename())) {
            EventBus.getDefault().post(new EditorEvent(18, false, this));
            return;
        }

        // Any entry with a filename becomes filter data sent as EditorEvent(15, resData, this).
        ResData resData = ConversionModelManager.createFilter(resList.get(position));
        EventBus.getDefault().post(new EditorEvent(15, resData, this));
    }

    @Override
    public boolean refresh() {
        if (presenter != null)
            presenter.loading(this);

        isUpdating = true;
        // The block size string is parsed to an int for the request, and results arrive through
        // the callbacks below.
        mGetFilterListApi.getFilterListApi(TypeParseUtil.parseInt(getBlockSize()), this);
        return false;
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
    public void onGetFilterListApiSuccess(List<FilterModel> listData) {

        isUpdating = false;
        isInit = true;
        resList.clear();
        // The whole list is replaced, so no entries from an earlier block size remain.
        resList.addAll(listData);

        presenter.onRefreshPackageRes(this);
    }

    @Override
    public void onGetFilterListApiFail(String msg) {
        // Only isUpdating is cleared on failure, and isInit and resList keep their previous
        // values.
        isUpdating = false;
        if (presenter != null)
            presenter.loadFail(this);
    }
}
