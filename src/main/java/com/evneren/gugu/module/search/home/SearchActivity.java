/*
 * Runs the search screen: a search bar above one content container that shows either the search
 * history or the results. onCreate creates the history fragment, shows it and wires the bar. A
 * submitted keyword creates or refreshes the results fragment, switches to it and records the
 * keyword in history, while clearing the text switches back. Every switch goes through
 * addFragmentAfterHideCurrentFragment, which hides whatever is visible in the container and adds
 * or shows the target on the main thread.
 */
package com.evneren.gugu.module.search.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.modules.home.fragment.SearchHistoryFragment;
import com.evneren.gugu.modules.home.presenter.SearchHistoryFragmentPresenter;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SearchActivity extends BaseActivity {

    public static void open(Context context) {
        IntentUtil.startActivity(context, SearchActivity.class);
    }

    protected SearchHistoryFragment historyFragment;
    /**
     * Holds the last searched keyword and is reset to empty on clear. A search equal to it is
     * skipped, so an empty search is skipped whenever no keyword is active.
     */
    protected String keyword = "";
    private SearchFragment searchFragment;
    private SearchTabView searchTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_topic_search);
        searchTabView = findViewById(R.id.search_tab_view);
        if (null == historyFragment) {
            this.historyFragment = SearchHistoryFragment.newInstance(SearchHistoryFragmentPresenter.class);
        }

        addFragmentAfterHideCurrentFragment(this.historyFragment);

        setSearch();
    }

    public void setSearch() {
        searchTabView.setHint(R.string.activity_search_hint);
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onSearchListener(String keywords) {
                onSearchClick(keywords);
            }

            @Override
            public void onClearKeywords() {
                onClearTextClick();
            }

            @Override
            public void onBackPressed() {
                // Leaving through the bar's back action asks the history presenter to save its
                // list.
                historyFragment.getHistoryFragmentPresenter().onSaveHistory();
            }
        });
    }

    public void setSearchText(String keyword) {
        searchTabView.setText(keyword);
    }

    public void closeKeyboard() {
        TPUtil.toggleKeyboard(searchTabView.getEtSearch(), false);
    }

    public void onSearchClick(String keyword) {
        if (!this.keyword.equals(keyword)) {//不重新搜索相同关键词
            this.keyword = keyword;
            if (null == searchFragment || !searchFragment.isAdded()) {
                // A new fragment takes the keyword from newInstance. An existing fragment that is
                // not yet added is replaced by a new one for the current keyword.
                searchFragment = SearchFragment.newInstance(keyword);
            } else if (searchFragment.isAdded()) {
                // A fragment that is already added reloads in place through its presenter, so the
                // container keeps one results fragment.
                searchFragment.getPresenter().refresh(false, keyword, 0);
            }
            // The fragment is shown in both cases; a new one is added with its class name as tag.
            addFragmentAfterHideCurrentFragment(searchFragment);
            setSearchText(keyword);
            // History is recorded only once the history fragment's presenter exists.
            if (null != historyFragment && historyFragment.getHistoryFragmentPresenter() != null) {
                historyFragment.getHistoryFragmentPresenter().addHistoryList(keyword);
            }
            closeKeyboard();
        }
    }

    public void onClearTextClick() {
        // Resetting the keyword lets the same keyword be searched again after clearing.
        keyword = "";
        addFragmentAfterHideCurrentFragment(historyFragment);//切回去搜索记录fragment
        historyFragment.setHistoryVisibility();
    }

    public String getKeywords() {
        return keyword;
    }

    public void addFragmentAfterHideCurrentFragment(Fragment fragment) {
        // observeOn(mainThread) runs the switch on a later main-loop turn, and
        // bindUntilEvent(PAUSE) drops it if the activity pauses before then. So a switch requested
        // just before a pause is skipped.
        Observable.just(fragment)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new Consumer<Fragment>() {
                    @Override
                    public void accept(Fragment fragment) throws Exception {
                        // A results fragment that has since been replaced by a newer one is
                        // skipped, so this method shows only the current searchFragment.
                        if (fragment instanceof SearchFragment && fragment != searchFragment) {
                            return;
                        }
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        //隐藏正在显示的fragment
                        // If the target is the visible fragment itself, it is hidden and shown in
                        // the same transaction, so it stays shown.
                        for (Fragment currentFragment : getSupportFragmentManager().getFragments()) {
                            // Only visible fragments in R.id.fragment_content are hidden;
                            // fragments elsewhere keep their state.
                            if (null != currentFragment && currentFragment.getId() == R.id.fragment_content
                                    && currentFragment.isVisible()) {
                                transaction.hide(currentFragment);
                            }
                        }

                        // Hiding and adding or showing go in one commit, so the switch happens as
                        // a single step.
                        if (fragment != null) {
                            if (!fragment.isAdded()) {//未添加就会一次性commit添加并显示
                                transaction.add(R.id.fragment_content, fragment, fragment.getClass().getName()).commit();
                            } else {//如果已存在fragment中了就显示并commit
                                transaction.show(fragment).commit();
                            }
                        }
                    }
                });
    }

}
