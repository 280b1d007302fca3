/*
 * History resource list. The title comes from a string resource, and the int key passed to the
 * constructor is kept for subclasses. refresh fetches nothing, only clearing both flags and
 * returning true.
 */
package com.evneren.gugu.modules.create.views.android.model;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;

public abstract class AbsHistoryPackageInfoResListMenuModel<T> extends AbsPackageResMenuModel<T> {
    protected int key;

    public AbsHistoryPackageInfoResListMenuModel(int cacheResKey) {
        this.key = cacheResKey;
    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_menu_category_history);
    }

    @Override
    public boolean refresh() {
        isInit = false;
        isUpdating = false;
        return true;
    }

    @Override
    public boolean loadMore() {
        return false;
    }
}
