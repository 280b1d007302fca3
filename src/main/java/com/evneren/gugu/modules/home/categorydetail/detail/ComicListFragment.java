/*
 * Is one tab of the category list, a CategoryListFragment whose tag id, filter id and tab type are
 * kept in its arguments bundle. It creates one CategoryListPresenter with the category comic API
 * and reuses it. While resumed, it listens on the default EventBus for FilterEvent. It then
 * rewrites the filter argument and asks the presenter to load the first page again.
 */
package com.evneren.gugu.modules.home.categorydetail.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;

import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.modules.home.categorydetail.CategoryListContract;
import com.evneren.gugu.modules.home.categorydetail.CategoryListFragment;
import com.evneren.gugu.modules.home.categorydetail.CategoryListPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicListFragment extends CategoryListFragment {

    public static final int TYPE_HOT = 0x1;
    public static final int TYPE_NEW = 0x2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_HOT, TYPE_NEW})
    public @interface TabType {}

    /**
     * The values are stored only in the arguments, so they survive when the system re-creates the
     * fragment.
     */
    public static Fragment create(Context context, String tagId, int filterId, @TabType int tabId) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_tag_id", tagId);
        bundle.putInt("arg_filter_id", filterId);
        bundle.putInt("arg_tab_type", tabId);

        return Fragment.instantiate(context, ComicListFragment.class.getName(), bundle);
    }

    private CategoryListPresenter mCategoryListPresenter;

    @Override
    public CategoryListContract.Presenter createPresenter(Context context) {
        // The presenter is created once and cached, so the later call from onFilterChangeEvent
        // reuses the same instance.
        if (mCategoryListPresenter == null) {
            mCategoryListPresenter = new CategoryListPresenter(this, ApiProviders.provideCategoryComicApi(getActivity()));
        }
        return mCategoryListPresenter;
    }

    @Override
    public boolean showUpdateTime() {
        // Update times are shown only on the TYPE_NEW tab, and never when arguments are missing.
        return getArguments() != null && getArguments().getInt("arg_tab_type") == TYPE_NEW;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps each register paired with one
        // unregister. EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe
    @MainThread
    public void onFilterChangeEvent(FilterEvent event) {
        // An event that arrives after the fragment has detached is ignored.
        if (getContext() == null) return;
        if (event == null) return;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The stored filter is overwritten so that later reads of the filter id return the new
            // value.
            bundle.remove("arg_filter_id");
            bundle.putInt("arg_filter_id", event.filter);
        }
        // The first page is reloaded with the current tag, tab and the just-stored filter.
        createPresenter(getContext())
            .loadFirstPageItem(true, getTagId(), getTabId(), getFilterId());
    }

}
