/*
 * Controls the topic search screen by swapping between a hot-topic fragment and a search-result
 * fragment. It keeps an in-memory search history, most recent first, with no repeated names.
 * getHistoryList loads that history from Settings on first use and must run before the add, delete
 * and clear methods, which use the list directly; saveHistory writes it back. While started, the
 * controller listens for BlogTopicInputEvent to fill the search box and run that search.
 */
package com.evneren.gugu.modules.conference.controller;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.conference.activity.BlogTopicSearchActivity;
import com.evneren.gugu.modules.conference.event.BlogTopicInputEvent;
import com.evneren.gugu.modules.conference.fragment.BlogHotTopicFragment;
import com.evneren.gugu.modules.conference.fragment.BlogTopicSearchFragment;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BlogTopicSearchActController extends BlogTopicSearchActivity.AbsBlogTopicSearchController {
    private List<BlogTopicItem> historyList;
    private BlogHotTopicFragment hotTopicFragment;
    private BlogTopicSearchFragment searchFragment;

    public BlogTopicSearchActController(FragmentActivity mAct) {
        super(mAct);
    }

    @Override
    protected void init() {
        // The hot-topic fragment is created once and shown first. searchFragment is still null
        // here unless a search has already run.
        if (hotTopicFragment == null) {
            hotTopicFragment = new BlogHotTopicFragment();
        }
        viewHandler.switchFragment(searchFragment, hotTopicFragment);
    }

    @Override
    protected void onSearch(String keyword) {
        // An empty keyword only traces with the enter-a-search-word prompt and changes nothing.
        if (TextUtils.isEmpty(keyword)) {
            CreateUtils.trace(BlogTopicSearchActController.this, "onSearch() keyword == null ",
                    mAct.getString(R.string.comic_club_search_please_input_search_word));
        } else {
            UmengTrackUtils.clickTopicSearch();
            BlogTopicItem item = new BlogTopicItem();
            item.setName(keyword);
            // Each search is recorded in the history before the result fragment is shown.
            addHistoryList(item);
            if (searchFragment == null) {
                searchFragment = new BlogTopicSearchFragment();
            }
            viewHandler.switchFragment(hotTopicFragment, searchFragment);
            searchFragment.search(keyword);
        }
    }

    @Override
    protected void onClear() {
        // Returns to the hot-topic fragment and refreshes its history display.
        viewHandler.switchFragment(searchFragment, hotTopicFragment);
        hotTopicFragment.refreshHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop.
        EventBus.getDefault().register(BlogTopicSearchActController.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(BlogTopicSearchActController.this);
    }

    @Subscribe
    public void onInputHistoryEvent(BlogTopicInputEvent event) {
        // Fills the search box with the chosen text and searches for it as if it had been typed.
        viewHandler.setSearchContent(event.getSearchContent());
        onSearch(event.getSearchContent());
    }

    @Override
    protected List<BlogTopicItem> getHistoryList() {
        // Loaded from Settings only when null. After clearHistory, the next call returns the
        // cleared in-memory list.
        if (historyList == null) {
            historyList = Settings.getBlogTopicHistory();
        }
        // For example, 8 stored items give the first 5 as a subList view of the stored list.
        if (historyList.size() > 5) {
            return historyList.subList(0, 5);
        } else {
            return historyList;
        }
    }

    @Override
    protected List<BlogTopicItem> addHistoryList(BlogTopicItem item) {
        // Removes every entry with the same name, then inserts the item at the front: adding b to
        // [a, b, c] gives [b, a, c].
        Iterator<BlogTopicItem> it = historyList.iterator();
        while (it.hasNext()) {
            BlogTopicItem topicItem = it.next();
            if (item.getName().equals(topicItem.getName())) {
                it.remove();
            }
        }
        historyList.add(0, item);
        return historyList;
    }

    @Override
    protected List<BlogTopicItem> delHistoryList(BlogTopicItem item) {
        // Removes all entries with a matching name and keeps the rest in their order.
        Iterator<BlogTopicItem> it = historyList.iterator();
        while (it.hasNext()) {
            BlogTopicItem topicItem = it.next();
            if (item.getName().equals(topicItem.getName())) {
                it.remove();
            }
        }
        return historyList;
    }

    @Override
    protected void saveHistory() {
        // Persists the full list, not only the first 5 shown.
        Settings.saveBlogTopicHistory(historyList);
    }

    @Override
    protected void clearHistory() {
        // Clears only the in-memory list; saveHistory must follow for the cleared state to
        // persist.
        historyList.clear();
    }
}
