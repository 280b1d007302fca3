/*
 * Defines the view and presenter roles of a panel that shows saved search history and, when
 * history is empty, a hot-search list. The presenter is generic over the stored history record
 * type. Its item methods work with absolute positions, and its add, delete and refresh methods
 * return the updated history list for the view to display.
 */
package com.evneren.gugu.modules.home.contract;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;

import java.util.List;

public interface SearchHistoryFragmentContract {
    interface View{
        void setRecyclerAdapter();

        /**
         * Gives the presenter the host Activity for work that needs one.
         */
        Activity getActivity();

        // 需要重新设置RecyclerAdapter注意使用的fillAndLockAdapter
        EmptyRecyclerAdapter getAdapter();

        /**
         * Switches the panel to showing the history list.
         */
        void setHistoryVisibility();

        Presenter getHistoryFragmentPresenter();

        // 设置历史记录面板消失,显示热搜
        void setHistoryEmpty();
        // 设置热搜拥有内容,历史记录消失
        void setHotSearchVisibility(List dataList);
    }

    /**
     * T is the history record type; getHistoryClass reports it at runtime, and every
     * list-returning method yields records of this type.
     */
    interface Presenter<T>{
        // 获取热搜
        void loadSearchHot();
        // 获取历史标题
        @StringRes int getHistoryTitle();
        // 获取热搜标题
        @StringRes int getHotSearchTitle();
        // 返回历史记录的数据Class类型,只适应一级类型的数据,如果是找不到类型怎需要自己控制
        Class<T> getHistoryClass();
        // 获取所有历史数据
        List<T> getHistoryData();
        // 获取某条历史数据的Title,位置是该条记录的绝对位置
        String getHistoryItemText(int pos);
        // 获取某条热搜数据的Title,位置是该条记录的绝对位置
        String getHotSearchText(int pos);
        // 点击某条历史记录的回调,位置是该条记录的绝对位置
        void onHistoryItemClick(int pos);
        // 点击某条删除历史记录的回调,位置是该条记录的绝对位置
        void onClearHistoryItemClick(int pos);
        // 点击清空历史记录回调
        void onClearAllHistoryClick();
        // 点击某条热搜记录的回调,位置是该条记录的绝对位置
        void onHotSearchItemClick(int pos);
        // 保存本地历史记录,传人最新的关键字
        List<T> addHistoryList(T t);
        // 刷新历史记录
        List<T> onRefreshHistoryList();
        // 删除历史记录的某一项
        List<T> delHistoryList(T t);
        // 获取Activity传递的数据,并保存在本地
        void onSaveHistory();
    }


}
