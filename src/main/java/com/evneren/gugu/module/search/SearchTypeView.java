/*
 * Lets a search-type presenter drive its list screen: refresh and load-more control, loading,
 * empty and error states, replacing or appending results, and access to optional search managers.
 */
package com.evneren.gugu.module.search;

import android.support.annotation.Nullable;

import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpView;

import java.util.List;

public interface SearchTypeView extends MvpView {
    boolean isRefreshing();
    void setRefreshEnable(boolean enable);
    void setLoadMoreEnable(boolean enable);
    void setRefreshFinish();
    void setLoadMoreFinish();
    void showLoading();
    void dismissLoading();
    void showEmpty();
    void showError();
    void updateView();
    boolean isEmpty();

    void replaceList(List list);

    void addMoreList(List list);

    ContextProxy getContextProxy();

    /**
     * Null when the host does not implement the interface.
     */
    @Nullable ISearchManager getSearchManager();

    @Nullable ISearchTypeManager getSearchTypeManager();
}
