/*
 * Shows the result list for one search type, with pull-to-refresh, load-more and loading, empty
 * and error states. The presenter class comes from the arguments and is created by reflection,
 * falling back to SearchTotalTypePresenter. onViewCreated wires the adapter, retry, load-more and
 * refresh to the presenter's refresh and loadMore. It also lets the presenter register its own
 * item types and configure the view. The presenter then drives the list through the SearchTypeView
 * methods, replacing it for a fresh result and appending for further pages.
 */
package com.evneren.gugu.module.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.gugu.module.search.presenter.SearchTotalTypePresenter;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

import org.joor.Reflect;

public class SearchTypeFragment extends MvpFragment<AbsSearchTypePresenter> implements SearchTypeView, ISearchType {
    private ChuManRefreshLayout vRefreshLayout;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter adapter;

    public static SearchTypeFragment newInstance(Class<? extends AbsSearchTypePresenter> presenter) {
        Bundle bundle = new Bundle();
        // A Class object is Serializable, so it can travel in the arguments.
        bundle.putSerializable("extra_data", presenter);
        SearchTypeFragment fragment = new SearchTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    protected AbsSearchTypePresenter createPresenter() {
        AbsSearchTypePresenter presenter = null;
        try {
            Class<?> aClass = getArguments() != null ? (Class<?>) getArguments().getSerializable("extra_data") : null;
            // Reflect calls the constructor that takes this fragment. Any failure, such as no
            // matching constructor, is logged and falls through to the default presenter.
            presenter = aClass != null ? Reflect.on(aClass).create(this).<AbsSearchTypePresenter>get() : null;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return presenter == null ? new SearchTotalTypePresenter(this) : presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vRefreshLayout = view.findViewById(R.id.v_refresh_layout);
        rvContent = view.findViewById(R.id.rv_list);

        rvContent.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(1,
            DisplayUtils.dp2px(0.5f), R.color.color_f2f2f2));
        adapter = MultipleTypeRecyclerAdapter.create(view.getContext());
        // The retry action on the empty or error item runs a full refresh.
        adapter.register(
            new EmptyAdapterItem().onLoadingAgain(v -> getPresenter().refresh())
        );
        adapter.setOnLoadMoreListener(() -> getPresenter().loadMore());
        // The presenter registers its item types before the adapter is attached.
        getPresenter().registerAdapterItem(adapter);
        rvContent.setAdapter(adapter);

        // The refresh layout's own load-more is off because the adapter handles paging.
        vRefreshLayout.setEnableLoadmore(false);
        vRefreshLayout.setRefreshListener(() -> getPresenter().refresh());

        getPresenter().configView();
    }


    @Override
    public CharSequence getSearchTypeName() {
        return getPresenter().getSearchTypeName();
    }

    @Override
    public int getSearchType() {
        return getPresenter().getSearchType();
    }

    @Override
    public void setShowCountTitle(boolean flag) {
        getPresenter().setShowCountTitle(flag);
    }

    @Override
    public ISearchManager getSearchManager() {
        // Returns null when the activity does not implement the interface, so callers must check.
        return getActivity() instanceof ISearchManager ? (ISearchManager) getActivity() : null;
    }
    @Override
    public ISearchTypeManager getSearchTypeManager() {
        // Same rule as above, applied to the parent fragment.
        return getParentFragment() instanceof ISearchTypeManager ? (ISearchTypeManager) getParentFragment() : null;
    }

    @Override
    protected void fetchData() {
        getPresenter().refresh();
    }

    @Override
    public boolean isRefreshing() {
        return vRefreshLayout.isRefreshing();
    }

    @Override
    public void setRefreshEnable(boolean enable) {
        vRefreshLayout.setEnableRefresh(enable);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        adapter.setEnableLoadMore(enable);
    }

    @Override
    public void setRefreshFinish() {
        vRefreshLayout.finishRefreshing();
    }

    @Override
    public void setLoadMoreFinish() {
        adapter.loadMoreComplete();
    }

    @Override
    public void showLoading() {
        EmptyAdapterItem.showLoading(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismissLoading() {
        EmptyAdapterItem.hideLoading(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        EmptyAdapterItem.showEmpty(adapter, R.drawable.ic_kzt, ResourcesUtils.getString(R.string.search_empty));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        EmptyAdapterItem.showError(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty before onViewCreated has created the adapter.
        return adapter == null || adapter.getItemCount() <= 0;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void replaceList(List list) {
        // The adapter's contents list is changed in place, then fully redrawn.
        adapter.getContents().clear();
        adapter.getContents().addAll(list);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void addMoreList(List list) {
        adapter.getContents().addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }



}
