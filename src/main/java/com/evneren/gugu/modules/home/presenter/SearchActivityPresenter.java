/*
 * Runs the search screen by switching the host view between a search-history fragment and a
 * results fragment. The view passed in must also be an Activity, since the constructor casts it
 * and would throw otherwise. History is shown as soon as the presenter is built. Each search
 * stores the keyword, shows results, records the keyword in the history fragment's presenter and
 * hides the keyboard. Clearing the text returns to history, and back-press persists the history
 * through that same presenter.
 */
package com.evneren.gugu.modules.home.presenter;

import android.app.Activity;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.contract.SearchActivityContract;
import com.evneren.gugu.modules.home.fragment.SearchFragment;
import com.evneren.gugu.modules.home.fragment.SearchHistoryFragment;

/**
 * presenter
 */
public class SearchActivityPresenter implements SearchActivityContract.Presenter {
    protected SearchHistoryFragment historyFragment;
    protected SearchActivityContract.View view;
    protected Activity activity;
    protected String keyword = "";
    private SearchFragment searchFragment;

    public SearchActivityPresenter(SearchActivityContract.View view) {
        this.activity = (Activity) view;
        this.view = view;
        if (historyFragment == null) {
            historyFragment = SearchHistoryFragment.newInstance(SearchHistoryFragmentPresenter.class);
        }
        view.switchFragment(null, historyFragment);
    }

    @Override
    public int getEditTextHitStrRes() {
        return R.string.activity_search_hint;
    }

    @Override
    public void onSearchClick(String keywords) {
        // Stored before the results fragment is refreshed, so getKeywords already returns the new
        // text while that fragment reloads its current page.
        this.keyword = keywords;
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance(keywords);
        } else if (searchFragment.isAdded()) {
            searchFragment.onPageSelected(searchFragment.getPosition());
        }
        view.switchFragment(historyFragment, searchFragment);
        view.setSearchText(keywords);
        // Moves the keyword to the top of history without duplicating it; nothing is saved until
        // onBackPressed.
        historyFragment.getHistoryFragmentPresenter().addHistoryList(keywords);
        view.closeKeyboard();
    }

    @Override
    public void onClearTextClick() {
        view.switchFragment(searchFragment, historyFragment);
        historyFragment.setHistoryVisibility();
    }

    @Override
    public void onBackPressed() {
        historyFragment.getHistoryFragmentPresenter().onSaveHistory();
    }

    @Override
    public String getKeywords() {
        return keyword;
    }
}
