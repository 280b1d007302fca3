/*
 * Deprecated search screen that passes every search-bar event (search, clear, back) to its
 * presenter. The presenter drives the screen back through the contract: it swaps result fragments
 * inside R.id.fragment_content, sets the search text and closes the keyboard.
 */
package com.evneren.gugu.modules.home.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.modules.home.contract.SearchActivityContract;
import com.evneren.gugu.modules.home.presenter.SearchActivityPresenter;

@Deprecated
public class SearchActivity extends BaseActivity implements SearchActivityContract.View {

    private SearchActivityContract.Presenter presenter;
    private SearchTabView searchTabView;
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before setSearch runs, because setSearch reads its hint
        // resource and routes the listener to it.
        presenter = new SearchActivityPresenter(this);
        setContentView(R.layout.activity_blog_topic_search);

        searchTabView = (SearchTabView) findViewById(R.id.search_tab_view);

        setSearch();

    }

    @Override
    public void setSearch() {
        // 0 means no hint resource, so the bar keeps whatever hint its layout declares.
        if(presenter.getEditTextHitStrRes() != 0){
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

    @Override
    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // from == null marks the first switch, so to is added without hiding anything. Later
        // switches hide from and either add to once or just show it, so fragments keep their
        // state. Switching to the current fragment does nothing.
        if (null == from) {
            if (currentFragment != to) {
                transaction.add(R.id.fragment_content, to).commit();
                currentFragment = to;
            }
        } else {
            if (currentFragment != to) {
                // currentFragment changes before the commit, which runs asynchronously, so an
                // immediate repeat call with the same target is ignored.
                currentFragment = to;
                if (!to.isAdded()) {
                    transaction.hide(from).add(R.id.fragment_content, to).commit();
                } else {
                    transaction.hide(from).show(to).commit();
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
