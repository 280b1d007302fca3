/*
 * Hosts the friend search screen: it inflates the layout, creates a ChatSearchFriendPresenter and
 * routes the search box's search, clear and back callbacks to it. The presenter drives the
 * activity back through the contract, swapping the history and result fragments inside
 * R.id.fragment_content, mirroring keywords into the box and hiding the keyboard.
 */
package com.evneren.gugu.module.search.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.module.search.contract.SearchActivityContract;

@SuppressWarnings("ConstantConditions")
public class ChatSearchFriendActivity extends BaseActivity implements SearchActivityContract.View {
    public static void open(Context context) {
        context.startActivity(new Intent(context, ChatSearchFriendActivity.class));
    }

    private SearchActivityContract.Presenter presenter;
    private SearchTabView searchTabView;
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search_friend);

        // The presenter's constructor immediately adds the history fragment, so the layout holding
        // R.id.fragment_content must already be set; searchTabView is still null at that point.
        presenter = new ChatSearchFriendPresenter(this);

        searchTabView = (SearchTabView) findViewById(R.id.search_tab_view);
        // Must run after searchTabView is found, since it sets the hint and listener on it.
        setSearch();
    }
    @Override
    public String getPageName() {
        return "4txlss";
    }

    @Override
    public void setSearch() {
        // A hint id of 0 leaves the box's own hint in place.
        if (presenter.getEditTextHitStrRes() != 0) {
            searchTabView.setHint(presenter.getEditTextHitStrRes());
        }
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onSearchListener(String keywords) {
                presenter.onSearchClick(keywords);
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
     * currentFragment tracks what is on screen, so a call naming the fragment already shown does
     * nothing. A null fromFragment means first placement: toFragment is simply added. Otherwise
     * fromFragment is hidden and toFragment is added if new or shown if already added. Example:
     * after a search, from is history and to is a fresh result fragment, so history is hidden and
     * the result added; clearing then hides that result and shows history again.
     */
    @Override
    public void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fromFragment == null) {
            if (currentFragment != toFragment) {
                transaction.add(R.id.fragment_content, toFragment).commit();
                currentFragment = toFragment;
            }
        } else {
            if (currentFragment != toFragment) {
                currentFragment = toFragment;
                if (!toFragment.isAdded()) {    // 先判断是否被add过
                    transaction.hide(fromFragment).add(R.id.fragment_content, toFragment).commit();
                } else {
                    transaction.hide(fromFragment).show(toFragment).commit();
                }
            }
        }
    }

    @Override
    public SearchActivityContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setSearchText(String keyword) {
        searchTabView.setText(keyword);
    }

    @Override
    public void closeKeyboard() {
        TPUtil.toggleKeyboard(searchTabView.getEtSearch(), false);
    }

}
