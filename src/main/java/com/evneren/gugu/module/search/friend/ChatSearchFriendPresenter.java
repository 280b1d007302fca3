/*
 * Drives the friend search screen: it shows the history fragment on creation, swaps in a new
 * result fragment for each search while recording the keyword in history, returns to history on
 * clear, and saves history on back.
 */
package com.evneren.gugu.module.search.friend;

import android.app.Activity;

import com.evneren.gugu.R;
import com.evneren.gugu.module.search.SearchHistoryFragment;
import com.evneren.gugu.module.search.contract.SearchActivityContract;

public class ChatSearchFriendPresenter implements SearchActivityContract.Presenter {
    private Activity activity;
    private SearchActivityContract.View view;
    private SearchHistoryFragment historyFragment;
    private ChatSearchFriendFragment searchFragment;

    private String keyword = "";

    public ChatSearchFriendPresenter(SearchActivityContract.View view) {
        // The view is cast to Activity, so it must be one.
        activity = (Activity) view;
        this.view = view;

        // The history fragment is given ChatSearchFriendHistoryFragment as its presenter class.
        historyFragment = SearchHistoryFragment.newInstance(ChatSearchFriendHistoryFragment.class);

        view.switchFragment(null, historyFragment);
    }

    @Override
    public void onSearchClick(String word) {
        keyword = word;
        // A fresh result fragment is made for each search, so switchFragment adds it rather than
        // showing an earlier one.
        searchFragment = ChatSearchFriendFragment.newInstance(word);
        view.switchFragment(historyFragment, searchFragment);
        view.setSearchText(word);
        historyFragment.getPresenter().addHistoryList(word);
        view.closeKeyboard();
    }

    @Override
    public void onClearTextClick() {
        view.switchFragment(searchFragment, historyFragment);
        // Called on the fragment directly to update its history visibility after the switch.
        historyFragment.setHistoryVisibility();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed() {
        historyFragment.getPresenter().onSaveHistory();
    }

    @Override
    public String getKeywords() {
        return keyword;
    }

    @Override
    public int getEditTextHitStrRes() {
        return R.string.chat_search_friend_hit;
    }
}
