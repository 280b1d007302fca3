/*
 * Declares the two sides of a search screen: the activity view swaps fragments and mirrors the
 * search box, while the presenter reacts to search, clear and back actions.
 */
package com.evneren.gugu.module.search.contract;

import android.support.annotation.StringRes;

import com.evneren.gugu.common.base.BaseFragment;

public interface SearchActivityContract {
    interface View {
        @SuppressWarnings("ConstantConditions")
        void switchFragment(BaseFragment fromFragment, BaseFragment toFragment);

        Presenter getPresenter();

        void setSearchText(String keyword);

        void setSearch();

        void closeKeyboard();
    }

    interface Presenter {
        void onSearchClick(String word);

        void onClearTextClick();

        void onBackPressed();

        String getKeywords();

        /**
         * Returning 0 here makes ChatSearchFriendActivity skip setting a hint on the search box.
         */
        @StringRes
        int getEditTextHitStrRes();
    }
}
