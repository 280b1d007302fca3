/*
 * Declares the contract for a search-history screen: the view exposes its activity, adapter and
 * visibility toggles, and an abstract presenter typed by the history entry T handles hot searches
 * and the history list.
 */
package com.evneren.gugu.module.search.contract;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import java.util.List;

public interface SearchHistoryFragmentContract {
    interface View extends MvpView{
        Activity getActivity();
        EmptyRecyclerAdapter getAdapter();
        void setRecyclerAdapter();
        void setHistoryVisibility();
        /**
         * ChatSearchFriendHistoryFragment passes null here from its loadSearchHot instead of a
         * list.
         */
        void setHotSearchVisibility(List hotSearchList);
        void setHistoryEmpty();
    }

    /**
     * T is the type of one history entry; ChatSearchFriendPresenter passes plain keyword strings
     * to addHistoryList, so its history holds strings.
     */
    abstract class Presenter<T> extends MvpPresenter<View> {
        public Presenter(@NonNull View view) {
            super(view);
        }
        public abstract Class<T> getHistoryClass();
        public abstract String getHistoryItemText(int position);
        @StringRes
        public abstract int getHistoryTitle();
        @StringRes
        public abstract int getHotSearchTitle();
        /**
         * 加载总榜单
         */
        public abstract void loadSearchHot();
        public abstract String getHotSearchText(int position);
        public abstract void onHotSearchItemClick(int position);
        public abstract void onHistoryItemClick(int position);
        public abstract void onClearHistoryItemClick(int position);
        public abstract void onClearAllHistoryClick();
        /**
         * 加载搜索数据
         */
        public abstract List<T> onRefreshHistoryList();
        /**
         * ChatSearchFriendPresenter calls this from its onBackPressed handler.
         */
        public abstract void onSaveHistory();
        public abstract List<T> addHistoryList(T historyStr);
        public abstract List<T> delHistoryList(T historyStr);
        public abstract List<T> getHistoryData();
    }
}
