/*
 * A history presenter for friend search that shows no hot-search list and turns a tapped history
 * entry into a new search.
 */
package com.evneren.gugu.module.search.friend;

import com.evneren.gugu.module.search.SearchHistoryFragmentPresenter;
import com.evneren.gugu.module.search.contract.SearchHistoryFragmentContract;

public class ChatSearchFriendHistoryFragment extends SearchHistoryFragmentPresenter {
    public ChatSearchFriendHistoryFragment(SearchHistoryFragmentContract.View view) {
        super(view);
    }

    @Override
    public void loadSearchHot() {
        getView().setHotSearchVisibility(null);
    }

    @Override
    public void onHistoryItemClick(int position) {
        // The host must be ChatSearchFriendActivity, otherwise the tap is ignored; the entry goes
        // to its presenter's onSearchClick just like a typed keyword.
        if (getView().getActivity() instanceof ChatSearchFriendActivity)
            ((ChatSearchFriendActivity) getView().getActivity()).getPresenter()
                    .onSearchClick(historyList.get(position));
    }
}
