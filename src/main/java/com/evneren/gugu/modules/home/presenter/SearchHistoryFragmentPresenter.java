/*
 * Keeps the search history as an in-memory list of strings and loads a hot-search list from the
 * network. History is read once from user settings as a JSON array, trimmed to five entries, and
 * written back as JSON under the same key by onSaveHistory. Adding a term removes any equal entry
 * first and puts the term at the front, so terms stay unique with the most recent first. Taps on
 * hot or history items are sent to whichever of two search activity types hosts the view.
 */
package com.evneren.gugu.modules.home.presenter;

import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.contract.SearchHistoryFragmentContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索历史presenter
 */
public class SearchHistoryFragmentPresenter implements SearchHistoryFragmentContract.Presenter<String> {
    protected SearchHistoryFragmentContract.View view;
    protected List<String> historyList = new ArrayList<>();
    private List<String> hotSearchList = new ArrayList<>();
    /**
     * Marks that stored history has been read, so a list emptied later by the user is not refilled
     * from settings.
     */
    private boolean isInit;

    public SearchHistoryFragmentPresenter(SearchHistoryFragmentContract.View view) {
        this.view = view;
    }


    @Override
    public void loadSearchHot() {
        ApiProviders.provideSearchHotApi(view.getActivity()).loadSearchHot(new IListCallback<String>() {
            @Override
            public void onGetListSuccess(List<String> data) {
                hotSearchList.clear();
                hotSearchList.addAll(data);
                view.setHotSearchVisibility(hotSearchList);
            }

            @Override
            public void onGetListFail(String msg) {
                // Passes null instead of an empty list so the view can tell a failed load from a
                // result with no items.
                view.setHotSearchVisibility(null);
            }
        });
    }

    @Override
    public List<String> onRefreshHistoryList() {
        return getHistoryData();
    }

    @Override
    public String getHotSearchText(int position) {
        // Unlike getHistoryItemText, there is no range check here, so an out-of-range position
        // throws.
        return hotSearchList.get(position);
    }

    @Override
    public String getHistoryItemText(int position) {
        // Out-of-range positions give an empty string instead of throwing, for example position 5
        // on a list of 3 entries.
        return position < historyList.size() ? historyList.get(position) : "";
    }

    @Override
    public Class<String> getHistoryClass() {
        return String.class;
    }

    @Override
    public int getHotSearchTitle() {
        return R.string.activity_search_history_hot_title;
    }

    @Override
    public int getHistoryTitle() {
        return R.string.blog_search_history;
    }

    @Override
    public void onHotSearchItemClick(int position) {
        // Any other host activity makes this tap do nothing.
        if (view.getActivity() instanceof com.evneren.gugu.modules.home.activity.SearchActivity) {
            com.evneren.gugu.modules.home.activity.SearchActivity activity = (com.evneren.gugu.modules.home.activity.SearchActivity) view.getActivity();
            activity.getPresenter().onSearchClick(hotSearchList.get(position));
        } else if (view.getActivity() instanceof com.evneren.gugu.module.search.home.SearchActivity) {
            ((com.evneren.gugu.module.search.home.SearchActivity) view.getActivity()).onSearchClick(hotSearchList.get(position));
        }
    }

    @Override
    public void onHistoryItemClick(int position) {
        if (view.getActivity() instanceof com.evneren.gugu.modules.home.activity.SearchActivity) {
            com.evneren.gugu.modules.home.activity.SearchActivity activity = (com.evneren.gugu.modules.home.activity.SearchActivity) view.getActivity();
            activity.getPresenter().onSearchClick(historyList.get(position));
        } else if (view.getActivity() instanceof com.evneren.gugu.module.search.home.SearchActivity) {
            ((com.evneren.gugu.module.search.home.SearchActivity) view.getActivity()).onSearchClick(historyList.get(position));
        }
    }

    @Override
    public void onClearHistoryItemClick(int position) {
        // The position indexes the full list, which can be longer than the five entries
        // getHistoryData returns in its second branch.
        historyList.remove(position);
        view.setHistoryVisibility();
    }

    @Override
    public void onClearAllHistoryClick() {
        historyList.clear();
        view.setHistoryEmpty();
    }

    @Override
    public List<String> addHistoryList(String text) {
        // Removing first keeps each term once: adding "cat" to ["dog", "cat"] yields ["cat",
        // "dog"].
        delHistoryList(text);
        historyList.add(0, text);
        return historyList;
    }

    @Override
    public List<String> delHistoryList(String text) {
        // The iterator's own remove is used so that deleting during the loop does not throw
        // ConcurrentModificationException.
        for (Iterator<String> it = historyList.iterator(); it.hasNext(); ) {
            String str = it.next();
            if (str.equals(text)) {
                it.remove();
            }
        }
        return historyList;

    }

    @Override
    public void onSaveHistory() {
          /* 保存历史数据 */
        String saveHistoryStr = JSONHelper.toJson(historyList);
        // This key must match the one read in getHistoryData, or saved history will not load
        // again.
        SettingsManagement.user().put("SEARCH_HISTORY_FRAGMENT_PRESENTER", saveHistoryStr);
    }

    /**
     * 获取缓存数据
     */
    @Override
    public List<String> getHistoryData() {
        // The saved history is loaded only when the list is empty and has not been loaded before;
        // otherwise the current list is used.
        if (historyList == null || (historyList.size() == 0 && !isInit)) {
            isInit = true;
            //历史搜索缓存
            String historyStr = SettingsManagement.user().getString("SEARCH_HISTORY_FRAGMENT_PRESENTER");
            if (!TextUtils.isEmpty(historyStr)) {
                List<String> tempBeanList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(historyStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String tempStr = jsonArray.optString(i);
                        tempBeanList.add(tempStr);
                    }
                } catch (Exception e) {
                    CreateUtils.trace(this, "e==" + e);
                }
                if (tempBeanList.size() > 5) {
                    // Seven stored terms leave the first five; the list becomes a view backed by
                    // the parsed list, and later adds write through to it.
                    historyList = tempBeanList.subList(0, 5);
                } else {
                    historyList = tempBeanList;
                }
            }
        } else {
            if (historyList.size() > 5) {
                // Only the returned view is cut to five; historyList keeps every entry, so
                // onSaveHistory can store more than five.
                return historyList.subList(0, 5);
            }
        }
        return historyList;
    }
}
