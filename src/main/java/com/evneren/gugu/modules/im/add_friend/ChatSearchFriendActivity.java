/*
 * Runs the friend search screen on top of the shared search contract. onCreate builds a
 * ChatSearchFriendPresenter, whose constructor at once asks this view to show the history
 * fragment. setSearch then wires the SearchTabView so that searches, clears and back presses go to
 * the presenter. The presenter drives the screen through switchFragment, setSearchText and
 * closeKeyboard. currentFragment is the state that stops switchFragment from adding or showing the
 * same fragment twice.
 */
package com.evneren.gugu.modules.im.add_friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.modules.home.contract.SearchActivityContract;
import com.evneren.gugu.modules.im.add_friend.presenter.ChatSearchFriendPresenter;

public class ChatSearchFriendActivity extends BaseActivity implements SearchActivityContract.View {

    private SearchTabView searchTabView;
    private SearchActivityContract.Presenter presenter;
    private BaseFragment currentFragment;

    public static void open(Context context) {
        Intent intent = new Intent(context, ChatSearchFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search_friend);
        // The presenter must be built after setContentView, because its constructor already calls
        // switchFragment, which adds a fragment into fragment_content.
        presenter = new ChatSearchFriendPresenter(this);
        searchTabView = (SearchTabView) findViewById(R.id.search_tab_view);
        setSearch();
    }

    @Override
    public void setSearch() {
        // A hint resource of 0 means no hint is supplied, so the layout's own hint stays in place.
        if (presenter.getEditTextHitStrRes() != 0) {
            searchTabView.setHint(presenter.getEditTextHitStrRes());
        }

        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onSearchListener(String search) {
                presenter.onSearchClick(search);
            }

            @Override
            public void onClearKeywords() {
                presenter.onClearTextClick();
            }

            @Override
            public void onBackPressed() {
                presenter.onBackPressed();
            }

        });
    }

    /**
     * When there is nothing to hide, showFragment is added to fragment_content. Otherwise
     * hideFragment is hidden, and showFragment is either added on first use or shown again. If
     * showFragment is already current, no transaction is committed, so repeated calls with the
     * same instance are ignored.
     */
    @Override
    public void switchFragment(BaseFragment hideFragment, BaseFragment showFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (hideFragment == null) {
            if (currentFragment != showFragment) {
                transaction.add(R.id.fragment_content, showFragment).commit();
                currentFragment = showFragment;
            }
        } else {
            if (currentFragment != showFragment) {
                // The presenter makes a new search fragment for each search, so that fragment is
                // not yet added and takes the add branch; a history fragment that was hidden
                // earlier takes the show branch.
                currentFragment = showFragment;
                if (!showFragment.isAdded()) {
                    transaction.hide(hideFragment).add(R.id.fragment_content, showFragment).commit();
                } else {
                    transaction.hide(hideFragment).show(showFragment).commit();
                }
            }
        }
    }

    @Override
    public SearchActivityContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setSearchText(String searchText) {
        searchTabView.setText(searchText);
    }

    @Override
    public void closeKeyboard() {
        // Passing false to toggleKeyboard with the search field hides the keyboard after a search.
        TPUtil.toggleKeyboard(searchTabView.getEtSearch(), false);
    }

}
