/*
 * Shows the network background-music list with a search box, inside a parent dialog. It builds a
 * NetworkBgMusicListPresenter, which loads pages and calls back through the View methods here to
 * switch between loading, error, empty and content states. Typed text is throttled into presenter
 * searches. Every new search or retry first cancels downloads running in the adapter item, because
 * the rows they update are about to be replaced. Selection changes from rows, and selection
 * lookups for new rows, are both forwarded to the parent SelectBgMusicDialog.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.network;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.live.MusicInfo;
import com.evneren.gugu.module.live.host.view.bgmusic.SelectBgMusicDialog;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NetworkBgMusicListFragment extends MvpFragment<NetworkBgMusicListPresenter> implements
        NetworkBgMusicListPresenter.View {

    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter adapter;
    private NetworkBgMusicAdapterItem networkBgMusicAdapterItem;
    private ComicLoadingWidget loadingWidget;
    private ViewGroup layoutEmpty;
    private ViewGroup layoutTips;
    private TextView tvSearchHint;
    private TextView tvTips;
    private EditText etSearch;
    private ImageView ivSearchClear;

    public static NetworkBgMusicListFragment newInstance() {
        return new NetworkBgMusicListFragment();
    }

    @NonNull
    @Override
    protected NetworkBgMusicListPresenter createPresenter() {
        return new NetworkBgMusicListPresenter(this);
    }

    /**
     * Initial load: a null keyword asks the presenter for the hot list.
     */
    @Override
    protected void fetchData() {
        super.fetchData();
        getPresenter().search(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_bgmusic_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = view.findViewById(R.id.title_bar);
        TitleBar.Action actionBack = titleBar.findAction("action_back");
        if (actionBack != null) {
            // Closes the hosting dialog; outside a DialogFragment the back action does nothing.
            actionBack.setOnActionListener(v -> {
                Fragment fragment = getParentFragment();
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismiss();
                }
            });
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        etSearch = view.findViewById(R.id.et_search);
        ivSearchClear = view.findViewById(R.id.iv_search_clear);
        tvSearchHint = view.findViewById(R.id.tv_search_hint);
        layoutTips = view.findViewById(R.id.layout_tips);
        tvTips = view.findViewById(R.id.tv_tips);
        layoutEmpty = view.findViewById(R.id.layout_empty);
        loadingWidget = view.findViewById(R.id.loading_widget);
        // Shows the loader before any data arrives; the presenter hides it when its first search
        // ends.
        setRefreshing(true);

        loadingWidget.setOnLoadingAgainClickListener(view1 -> {
            // Retry repeats the search for the current trimmed text, after cancelling downloads
            // tied to the current rows.
            String keyword = etSearch != null ? etSearch.getText().toString().trim() : null;
            networkBgMusicAdapterItem.disposeAll();
            getPresenter().search(keyword);
        });

        adapter = MultipleTypeRecyclerAdapter.create(view.getContext());
        // Row selection changes go to the parent SelectBgMusicDialog; with any other parent they
        // are dropped.
        networkBgMusicAdapterItem = new NetworkBgMusicAdapterItem(this, adapter, (musicStatus, selected) -> {
            Fragment fragment = getParentFragment();
            if (fragment instanceof SelectBgMusicDialog) {
                ((SelectBgMusicDialog)fragment).setSelected(musicStatus.musicInfo, selected);
            }
        });
        adapter.register(networkBgMusicAdapterItem);
        // Paging stays off until the presenter enables it after a non-empty first page.
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(() -> getPresenter().loadmore());

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));

        // The map step updates the clear icon and hint at once on every change, while throttleLast
        // forwards only the latest text in each 600 ms window, so typing "abc" quickly gives a
        // single search for "abc". RxBinding also emits the current text when subscribed, so an
        // empty box leads to one more hot-list search.
        RxTextView.textChanges(etSearch)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(charSequence -> {
                    if (TextUtils.isEmpty(charSequence)) {
                        ivSearchClear.setVisibility(View.GONE);
                        tvSearchHint.setVisibility(View.VISIBLE);
                    } else {
                        ivSearchClear.setVisibility(View.VISIBLE);
                        tvSearchHint.setVisibility(View.GONE);
                    }
                    return charSequence;
                })
                .throttleLast(600, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    String keyword = charSequence.toString().trim();
                    networkBgMusicAdapterItem.disposeAll();
                    getPresenter().search(keyword);
                }, LogUtils::e);

        RxView.clicks(ivSearchClear)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> etSearch.setText(""), LogUtils::e);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels downloads still running so they stop updating rows of a destroyed view.
        if (networkBgMusicAdapterItem != null) {
            networkBgMusicAdapterItem.disposeAll();
        }
        dismissLoadingDialog();
        setDialogManager(null);
    }

    @Override
    public void resetData(@Nullable String keyword, @NonNull List<MusicStatus> networkMusicStatusList) {
        // The heading text depends on whether a keyword was given; in both cases the list is
        // replaced and scrolled to its top.
        if (TextUtils.isEmpty(keyword)) {
            tvTips.setText("热搜歌曲");
            layoutTips.setVisibility(View.VISIBLE);
        } else {
            tvTips.setText("搜索结果");
            layoutTips.setVisibility(View.VISIBLE);
        }
        adapter.getContents().setAll(networkMusicStatusList);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void appendData(@NonNull List<MusicStatus> networkMusicStatusList) {
        // Adds the next page after the current rows and redraws the whole list.
        adapter.getContents().addAll(networkMusicStatusList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSelected(@NonNull MusicInfo musicInfo) {
        // Lets the presenter mark rows already picked in the parent dialog; with no such parent
        // every row starts unselected.
        Fragment fragment = getParentFragment();
        if (fragment instanceof SelectBgMusicDialog) {
            return ((SelectBgMusicDialog)fragment).isSelected(musicInfo);
        } else {
            return false;
        }
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        adapter.setEnableLoadMore(enable);
    }

    @Override
    public void loadMoreComplete() {
        adapter.loadMoreComplete();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Empty and loader views are hidden first so only one status view shows; while refreshing,
        // the tips heading is hidden too.
        hideAllStatusView();
        if (refreshing) {
            layoutTips.setVisibility(View.GONE);
            loadingWidget.setComicLoading(0, 0, 0);
            loadingWidget.setVisibility(View.VISIBLE);
        } else {
            loadingWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRefreshNoData(@Nullable String keyword) {
        // Only the empty layout stays visible; the tips heading ends hidden whether or not a
        // keyword was given.
        hideAllStatusView();
        if (TextUtils.isEmpty(keyword)) {
            layoutTips.setVisibility(View.GONE);
        } else {
            tvTips.setText("搜索结果");
            layoutTips.setVisibility(View.GONE);
        }
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRefreshError(String description) {
        // The loader is shown again with setComicLoading(1, 0, 0) instead of the refreshing form,
        // and the retry click set in onViewCreated reruns the search.
        ToastUtils.show(description);
        hideAllStatusView();
        layoutTips.setVisibility(View.GONE);
        loadingWidget.setComicLoading(1, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the tips heading to the callers, which set it for each state.
     */
    private void hideAllStatusView() {
        layoutEmpty.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.GONE);
    }
}
