/*
 * Holds hot-search terms and a most-recent-first list of past search strings, and answers the
 * history fragment's text and click requests by row position. History is read lazily from user
 * settings on the first getHistoryData call. It is written back only when onSaveHistory is called.
 * Clicks on a term forward it to the hosting activity when that activity implements
 * ISearchManager.
 */
package com.evneren.gugu.module.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.search.contract.SearchHistoryFragmentContract;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class SearchHistoryFragmentPresenter extends SearchHistoryFragmentContract.Presenter<String> {

    private List<String> hotSearchList;
    protected List<String> historyList;
    /**
     * Set once stored history has been read, so an empty list after clear-all does not reload the
     * saved entries.
     */
    private boolean isInit;

    public SearchHistoryFragmentPresenter(@NonNull SearchHistoryFragmentContract.View view) {
        super(view);
        hotSearchList = new ArrayList<>();
        historyList = new ArrayList<>();
    }

    @Override
    public void loadSearchHot() {
        // Results arrive on the main thread and are bound to the lifecycle. An error reports null,
        // which hides the hot-search section.
        RepositoryProvider.getSearchRepository().getHotSearch()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<String>>bindToLifecycle())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> list) throws Exception {
                        // Copied into this list so getHotSearchText and click positions index the
                        // same data the view received.
                        hotSearchList.clear();
                        hotSearchList.addAll(list);
                        getView().setHotSearchVisibility(hotSearchList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().setHotSearchVisibility(null);
                    }
                });
    }

    @Override
    public List<String> onRefreshHistoryList() {
        return getHistoryData();
    }

    @Override
    public String getHotSearchText(int pos) {
        return hotSearchList.get(pos);
    }

    @Override
    public String getHistoryItemText(int pos) {
        // Positions past the list, such as the footer row, get an empty string instead of an
        // exception.
        if (pos < historyList.size()) {
            return historyList.get(pos);
        }
        return "";
    }

    @Override
    public Class<String> getHistoryClass() {
        return String.class;
    }

    @Override
    public void onHotSearchItemClick(int position) {
        // Records an analytics event with the clicked term before searching, but only when the
        // activity can search.
        if (getView().getActivity() instanceof ISearchManager) {
            // 数据埋点
            AnalyticsUtil.trackEvent("sy45", "点击热门搜索", hotSearchList.get(position));
            ((ISearchManager) getView().getActivity()).searchKeyWord(hotSearchList.get(position));
        }
    }

    @Override
    public void onHistoryItemClick(int pos) {

        if (getView().getActivity() instanceof ISearchManager) {
            ((ISearchManager) getView().getActivity()).searchKeyWord(historyList.get(pos));
        }
    }

    @Override
    public void onClearHistoryItemClick(int pos) {
        // pos is an int, so this removes by index, not by value.
        historyList.remove(pos);
        getView().setHistoryVisibility();
    }

    @Override
    public void onClearAllHistoryClick() {
        historyList.clear();
        getView().setHistoryEmpty();
    }

    @Override
    public List<String> addHistoryList(String item) {
        // Equal entries are removed first, then the item goes to the front, so repeating a search
        // moves it to the top without duplicates. For example, ["b","a"] plus "a" gives ["a","b"].
        delHistoryList(item);
        historyList.add(0, item);
        return historyList;
    }

    @Override
    public List<String> delHistoryList(String item) {
        for (Iterator<String> iterator = historyList.iterator(); iterator.hasNext(); ) {
            String history = iterator.next();

            if (history.equals(item)) {
                iterator.remove();
            }
        }
        return historyList;
    }

    @Override
    public void onSaveHistory() {
        // Saves the whole list, not just the four shown, as a JSON string under a fixed key.
        String historyStr = JSONHelper.toJson(historyList);
        SettingsManagement.user().put("SEARCH_HISTORY_FRAGMENT_PRESENTER", historyStr);
    }
    @Override
    public List<String> getHistoryData() {
        // Settings are read only on the first call with an empty list. Later calls return at most
        // the first four entries while historyList keeps them all. For example, six stored entries
        // become a four-entry historyList on load, and five entries after adds are shown as the
        // first four.
        if (historyList == null || (historyList.size() == 0 && !isInit)) {
            isInit = true;
            String historyStr = SettingsManagement.user().getString("SEARCH_HISTORY_FRAGMENT_PRESENTER");
            if (TextUtils.isEmpty(historyStr)) {
                return historyList;
            }
            List<String> items = new ArrayList<>();
            try {
                // A malformed string throws here before any item is read, so items stays empty and
                // only a trace is logged.
                JSONArray jsonArray = new JSONArray(historyStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(jsonArray.optString(i));
                }
            } catch (Exception e) {
                CreateUtils.trace(this, "e==" + e);
            }
            if (items.size() > 4) {
                historyList = items.subList(0, 4);
            } else {
                historyList = items;
            }
            return historyList;
        } else {
            if (historyList.size() > 4) {
                return historyList.subList(0, 4);
            }
            return historyList;
        }

    }

    @Override
    public int getHistoryTitle() {
        return R.string.blog_search_history;
    }

    @Override
    public int getHotSearchTitle() {
        return R.string.activity_search_history_hot_title;
    }
}
