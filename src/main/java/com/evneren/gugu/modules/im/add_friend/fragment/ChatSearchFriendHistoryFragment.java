/*
 * Runs the history list of the friend search: it shows no hot keywords, and tapping a history
 * entry runs that keyword again through the hosting activity's presenter.
 */
package com.evneren.gugu.modules.im.add_friend.fragment;

import com.evneren.gugu.modules.home.contract.SearchHistoryFragmentContract;
import com.evneren.gugu.modules.home.presenter.SearchHistoryFragmentPresenter;
import com.evneren.gugu.modules.im.add_friend.ChatSearchFriendActivity;

public class ChatSearchFriendHistoryFragment extends SearchHistoryFragmentPresenter {

    public ChatSearchFriendHistoryFragment(SearchHistoryFragmentContract.View view) {
        super(view);
    }

    @Override
    public void loadSearchHot() {
        // 不需要热词
        view.setHotSearchVisibility(null);
    }

    @Override
    public void onHistoryItemClick(int position) {
        // The cast is guarded, so a tap does nothing under any other activity. The position must
        // be a valid index into historyList.
        if (view.getActivity() instanceof ChatSearchFriendActivity) {
            ChatSearchFriendActivity activity = ((ChatSearchFriendActivity) view.getActivity());
            activity.getPresenter().onSearchClick(historyList.get(position));
        }
    }

}
