/*
 * Hosts a search screen that swaps between a history fragment and a results fragment inside one
 * container. Static launchers pick which search type presenter classes to offer and a hint, and
 * pass them in the intent with an optional initial keyword. The results fragment later reads the
 * classes back through getSearchTypePresenterList. The search bar's callbacks drive searchKeyWord
 * and clearKeyWord, which update the shared keyword field, record history and switch the visible
 * fragment. Fragment switches are queued onto the main thread and dropped if the activity pauses
 * first.
 */
package com.evneren.gugu.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchAuthorTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchChannelTypeForJoinPresenter;
import com.evneren.gugu.module.search.presenter.SearchChannelTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchClubTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchComicPlaySerialTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchComicSerialTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchMovieSerialTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchPostTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchSingleWorksTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchTopicTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchTotalTypePresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends BaseActivity implements ISearchManager {

    private static final String EXTRA_DATA = "extra_data";
    private static final String EXTRA_HINT = "extra_hint";
    private static final String EXTRA_KEY = "extra_key";

    private SearchTabView searchTabView;
    /**
     * Starts empty, so the equality check in searchKeyWord ignores a search for an empty string
     * until a real keyword is set.
     */
    protected String keyword = "";

    private SearchHistoryFragment historyFragment;
    private SearchFragment searchFragment;

    /**
     * Offers eight search types in this tab order, and falls back to the default hint when
     * hintText is null or empty.
     */
    public static void searchAllType(ContextProxy contextProxy, @Nullable String hintText, @Nullable String key) {
        ArrayList<Class<? extends AbsSearchTypePresenter>> types = new ArrayList<>();
        types.add(SearchTotalTypePresenter.class);
        types.add(SearchComicSerialTypePresenter.class);
        types.add(SearchMovieSerialTypePresenter.class);
        types.add(SearchAuthorTypePresenter.class);
        types.add(SearchPostTypePresenter.class);
        types.add(SearchTopicTypePresenter.class);
        types.add(SearchClubTypePresenter.class);
        types.add(SearchChannelTypePresenter.class);
        if (TextUtils.isEmpty(hintText)) {
            hintText = ResourcesUtils.getString(R.string.search_hint_key);
        }
        search(contextProxy, hintText, key, types);
    }

    public static void searchAuthorAndClub(ContextProxy contextProxy) {
        ArrayList<Class<? extends AbsSearchTypePresenter>> types = new ArrayList<>();
        types.add(SearchAuthorTypePresenter.class);
        types.add(SearchClubTypePresenter.class);
        // Offers only the author and club types, with their own hint and no initial key.
        search(contextProxy, ResourcesUtils.getString(R.string.search_hint_key_club_and_author), null, types);
    }

    public static void searchChannel(ContextProxy contextProxy) {
        final ArrayList<Class<? extends AbsSearchTypePresenter>> types = new ArrayList<>();
        types.add(SearchChannelTypeForJoinPresenter.class);
        search(contextProxy, ResourcesUtils.getString(R.string.search_hint_key_channel), null, types);
    }

    public static void searchSingleWorks(ContextProxy contextProxy, @Nullable String key) {
        ArrayList<Class<? extends AbsSearchTypePresenter>> types = new ArrayList<>();
        types.add(SearchSingleWorksTypePresenter.class);
        String hintText = ResourcesUtils.getString(R.string.search_hint_key);
        search(contextProxy, hintText, key, types);
    }

    public static void searchComicPlaySerials(ContextProxy contextProxy, @Nullable String key) {
        ArrayList<Class<? extends AbsSearchTypePresenter>> types = new ArrayList<>();
        types.add(SearchComicPlaySerialTypePresenter.class);
        String hintText = ResourcesUtils.getString(R.string.search_hint_key);
        search(contextProxy, hintText, key, types);
    }

    /**
     * The class list travels as a Serializable extra. key is only added when non-null, and
     * onCreate also ignores an empty key.
     */
    public static void search(ContextProxy contextProxy, String hintText, @Nullable String key, ArrayList<Class<? extends AbsSearchTypePresenter>> types) {
        Intent intent = new Intent(contextProxy.getContext(), SearchActivity.class);
        intent.putExtra(EXTRA_DATA, types);
        intent.putExtra(EXTRA_HINT, hintText);
        if (key != null) {
            intent.putExtra(EXTRA_KEY, key);
        }
        contextProxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchTabView = findViewById(R.id.search_tab_view);
        searchTabView.setEnableHintKeywords(true);
        searchTabView.setHint(getIntent().getStringExtra(EXTRA_HINT));
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onSearchListener(String key) {
                searchKeyWord(key);
            }

            @Override
            public void onClearKeywords() {
                clearKeyWord();
            }

            @Override
            public void onBackPressed() {
                // Going back from the search bar saves history only if the history fragment
                // exists.
                if (historyFragment != null) {
                    historyFragment.getPresenter().onSaveHistory();
                }
            }
        });

        // After recreation the history fragment may already be attached under its class-name tag,
        // which is the tag addFragmentAfterHideCurrentFragment uses, so it is reused instead of
        // duplicated.
        if (historyFragment == null) {
            historyFragment = (SearchHistoryFragment) getSupportFragmentManager().findFragmentByTag(SearchHistoryFragment.class.getName());
        }
        if (historyFragment == null) {
            historyFragment = SearchHistoryFragment.newInstance(SearchHistoryFragmentPresenter.class);
        }
        addFragmentAfterHideCurrentFragment(historyFragment);

        // With an initial key the search runs at once. Otherwise the keyboard opens after 500 ms,
        // unless the lifecycle binding cancels the timer first.
        if (getIntent().hasExtra(EXTRA_KEY) && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_KEY))) {
            searchKeyWord(getIntent().getStringExtra(EXTRA_KEY));
        } else {
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .compose(SearchActivity.this.bindToLifecycle()).subscribe(tick ->
                    searchTabView.showKeyboard());
        }
    }

    @Override
    public void searchKeyWord(String key) {
        // Repeating the current keyword does nothing, so the same search is not refreshed or added
        // to history twice.
        if (keyword.equals(key)) {
            return;
        }
        keyword = key;
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        // On the first search the fragment has no pages yet, because SearchFragment fills them in
        // onActivityCreated, so this refresh loops over nothing. Later searches reset every
        // existing page.
        searchFragment.refresh();
        addFragmentAfterHideCurrentFragment(searchFragment);
        searchTabView.setText(key);
        if (historyFragment != null) {
            historyFragment.getPresenter().addHistoryList(key);
        }
        TPUtil.toggleKeyboard(searchTabView.getEtSearch(), false);
    }

    @Override
    public void clearKeyWord() {
        // Resetting to empty lets the same keyword be searched again afterwards. historyFragment
        // is set in onCreate, so it is non-null here.
        keyword = "";
        addFragmentAfterHideCurrentFragment(historyFragment);
        historyFragment.setHistoryVisibility();
    }

    @Override
    public String getPageName() {
        return "ss";
    }

    /**
     * Runs on a later main-thread pass rather than immediately. bindUntilEvent(PAUSE) drops the
     * switch if the activity pauses first, so no transaction is committed after pausing.
     */
    public void addFragmentAfterHideCurrentFragment(Fragment fragment) {
        Observable.just(fragment)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(target -> {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // Hides every other visible fragment in the content container, so only the
                    // target stays shown; fragments in other containers are left alone.
                    for (Fragment current : getSupportFragmentManager().getFragments()) {
                        if (current != null && current != target && current.getId() == R.id.fragment_content && current.isVisible()) {
                            ft.hide(current);
                        }
                    }
                    if (target != null) {
                        if (!target.isAdded()) {
                            // Tagging by class name lets onCreate find the history fragment again
                            // after recreation.
                            ft.add(R.id.fragment_content, target, target.getClass().getName()).commit();
                        } else {
                            ft.show(target).commit();
                        }
                    }
                });
    }

    @Override
    public String getKeyWord() {
        return keyword;
    }

    @Override
    public List<Class<? extends AbsSearchTypePresenter>> getSearchTypePresenterList() {
        // Read from the intent on each call; a missing extra yields a new empty list, so
        // SearchFragment builds no tabs.
        ArrayList<Class<? extends AbsSearchTypePresenter>> serializableExtra = (ArrayList<Class<? extends AbsSearchTypePresenter>>) getIntent().getSerializableExtra(EXTRA_DATA);
        return serializableExtra == null ? new ArrayList<Class<? extends AbsSearchTypePresenter>>() : serializableExtra;
    }
}
