/*
 * Shows DIY character history read from CacheManager.getCloudCacheDIYRes(1) and hands a clicked
 * character to clickMyDIYPerson. refresh rebuilds resList synchronously with no placeholder, so
 * positions map straight to cached characters. An empty list is left to the presenter, since
 * needHandleEmpty returns true.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.content.Context;
import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.create.manager.CacheManager;

import java.util.List;

public class DIYCharacterHistoryPackageResMenuModel
        extends AbsCharacterPackageResMenuModel<Character> {

    /**
     * Thumbnail size for spdiy characters: width is (int)(60 * 417.6 / 998.0) = (int)25.1 = 25,
     * which gives a 25 by 60 box.
     */
    private int height = 60;
    private int width = (int) (height * 417.6 / 998.0);

    public DIYCharacterHistoryPackageResMenuModel() {
    }

    @Override
    public String getTitle() {
        Context context = ContextUtil.getApplication();
        return context.getString(R.string.create_menu_category_history);
    }

    @Override
    public boolean hasShop() {
        return false;
    }

    @Override
    public void onBeforeBind() {
    }

    public Uri getPackageResImage(int position) {
        // Characters flagged spdiy use that 25 by 60 box, and the others use the square w by w
        // size.
        return resList.get(position).isSpdiy() ? TPUtil.parseImg(resList.get(position).getTitle_thumb(), width, height)
                : TPUtil.parseImg(resList.get(position).getTitle_thumb(), w, w);
    }

    public int getPackageResImageRes(int position) {
        return 0;
    }

    public String getPackageResName(int position) {
        return null;
    }

    public void onClickPackageRes(int position) {
        clickMyDIYPerson(resList.get(position));
    }

    public boolean loadMore() {
        return false;
    }

    @Override
    public boolean refresh() {
        presenter.loading(this);
        isInit = false;
        isUpdating = false;
        resList.clear();
        List<Character> cloudCache = CacheManager.getCloudCacheDIYRes(1);
        if (cloudCache != null) {
            resList.addAll(cloudCache);
        }
        // The presenter is notified before isInit becomes true.
        presenter.onRefreshPackageRes(this);
        isInit = true;
        return false;
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }
}
