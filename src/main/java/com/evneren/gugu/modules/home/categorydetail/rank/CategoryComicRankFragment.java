/*
 * Specializes the shared category list fragment: it turns off the update-time display and builds
 * its presenter with the rank comic API, so the parent list logic runs against that API.
 */
package com.evneren.gugu.modules.home.categorydetail.rank;

import android.content.Context;

import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.modules.home.categorydetail.CategoryListContract;
import com.evneren.gugu.modules.home.categorydetail.CategoryListFragment;
import com.evneren.gugu.modules.home.categorydetail.CategoryListPresenter;

public class CategoryComicRankFragment extends CategoryListFragment {
    @Override
    public boolean showUpdateTime() {
        return false;
    }

    @Override
    public CategoryListContract.Presenter createPresenter(final Context context) {
        // The API is built from the host activity from getActivity(), not from the context passed
        // in.
        return new CategoryListPresenter(CategoryComicRankFragment.this, ApiProviders.provideCategoryRankComicApi(getActivity()));
    }
}
