/*
 * Fits the shared search presenter to friend search. The constructor creates the history fragment
 * and shows it. Each search builds a new result fragment for the keyword, swaps it in for the
 * history, copies the text into the search box, records it in history and hides the keyboard.
 * Clearing the text swaps the history back in.
 */
package com.evneren.gugu.modules.im.add_friend.presenter;

import android.app.Activity;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.contract.SearchActivityContract;
import com.evneren.gugu.modules.home.fragment.SearchHistoryFragment;
import com.evneren.gugu.modules.home.presenter.SearchActivityPresenter;
import com.evneren.gugu.modules.im.add_friend.fragment.ChatSearchFriendFragment;
import com.evneren.gugu.modules.im.add_friend.fragment.ChatSearchFriendHistoryFragment;

public class ChatSearchFriendPresenter extends SearchActivityPresenter {

    private ChatSearchFriendFragment searchFragment;

    public ChatSearchFriendPresenter(SearchActivityContract.View view) {
        super(view);

        activity = (Activity) view;
        this.view = view;
        historyFragment = SearchHistoryFragment.newInstance(ChatSearchFriendHistoryFragment.class);
        view.switchFragment(null, historyFragment);
    }

    @Override
    public int getEditTextHitStrRes() {
        return R.string.chat_search_friend_hit;
    }

    @Override
    public void onSearchClick(String search) {
        keyword = search;
        // A new instance for each search is needed: switchFragment ignores the fragment that is
        // already current, and each new fragment loads page 1 for its keyword.
        searchFragment = ChatSearchFriendFragment.newInstance(keyword);
        view.switchFragment(historyFragment, searchFragment);
        view.setSearchText(search);
        historyFragment.getHistoryFragmentPresenter().addHistoryList(search);

        view.closeKeyboard();
    }

    @Override
    public void onClearTextClick() {
        // Before any search, searchFragment is null and the history fragment is current, so
        // switchFragment changes nothing; setHistoryVisibility still runs.
        view.switchFragment(searchFragment, historyFragment);
        historyFragment.setHistoryVisibility();
    }

}
