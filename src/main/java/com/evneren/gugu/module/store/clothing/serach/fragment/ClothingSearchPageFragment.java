/*
 * Base for the pages swapped into the search screen. Each page shares the host activity's
 * presenter, inflates its own layout and reports a top margin. Search-bar events do nothing by
 * default, so a page overrides only the events it reacts to.
 */
package com.evneren.gugu.module.store.clothing.serach.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchActivity;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchPresenter;

public abstract class ClothingSearchPageFragment extends BaseFragment implements ClothingSearchPresenter.PageView {
    /**
     * Borrowed from the host activity and cached once found.
     */
    private ClothingSearchPresenter mPresenter;

    @Override
    public ClothingSearchPresenter getPresenter() {
        // Stays null until the fragment is attached to a ClothingSearchActivity; calls made before
        // attachment, or under another activity, get null.
        if (mPresenter == null && getActivity() != null) {
            if (getActivity() instanceof ClothingSearchActivity) {
                mPresenter = ((ClothingSearchActivity) getActivity()).getPresenter();
            }
        }
        return mPresenter;
    }

    /**
     * Builds the page by class name through Fragment.instantiate, so each page needs a public
     * no-argument constructor; the Bundle overload sets that Bundle as the page's arguments.
     */
    public static ClothingSearchPageFragment instantiate(Context context, Class<? extends ClothingSearchPageFragment> fClass) {
        return (ClothingSearchPageFragment) Fragment.instantiate(context, fClass.getName());
    }

    public static ClothingSearchPageFragment instantiate(Context context, Class<? extends ClothingSearchPageFragment> fClass, Bundle args) {
        return (ClothingSearchPageFragment) Fragment.instantiate(context, fClass.getName(), args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the root's layout_ attributes. The clickable root
        // consumes touches, so they don't fall through to views behind the page.
        View view = inflater.inflate(getLayoutRes(), null);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onSearchBarClick(String text) {

    }

    @Override
    public void onSearchTextChanged(String text) {
    }

    protected abstract int getLayoutRes();

    public abstract int getContentTopMargin();
}
