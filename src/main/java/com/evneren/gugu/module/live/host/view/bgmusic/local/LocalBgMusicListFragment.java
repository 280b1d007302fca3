/*
 * Lists audio files found on local storage, with a search box, loading, empty and no-result
 * states, and a link to the network list. It is the view for LocalBgMusicListPresenter:
 * onViewCreated starts scanner(), and the presenter calls back resetData, setRefreshing,
 * showRefreshNoData and showRefreshError. No selection state is kept here. Row listener calls and
 * the network link are passed to the parent fragment when it is a SelectBgMusicDialog; otherwise
 * they are ignored or report the item as unselected.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.local;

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
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.movie.LocalAudioInfo;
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

public class LocalBgMusicListFragment extends MvpFragment<LocalBgMusicListPresenter> implements LocalBgMusicListPresenter.View {
    private RecyclerView recyclerView;
    private EditText etSearch;
    private ImageView ivSearchClear;
    private TextView tvSearchHint;
    private MultipleTypeRecyclerAdapter adapter;
    private ViewGroup layoutTips;
    private TextView tvTips;
    private ViewGroup layoutLoading;

    private ViewGroup layoutEmpty;
    private ViewGroup layoutNoResult;

    private LocalBgMusicAdapterItem localBgMusicAdapterItem;

    private TextView tvGotoNetworkBugmusic;
    /**
     * Read only in onViewCreated, so it must be set before the view is created. Changing it later
     * does not update the link.
     */
    private boolean canSelectNetworkBugmusic = false; // 是否可以搜索网络音频

    public static LocalBgMusicListFragment newInstance() {
        return new LocalBgMusicListFragment();
    }

    public void setCanSelectNetworkBugmusic(boolean canSelectNetworkBugmusic) {
        this.canSelectNetworkBugmusic = canSelectNetworkBugmusic;
    }

    @NonNull
    @Override
    protected LocalBgMusicListPresenter createPresenter() {
        return new LocalBgMusicListPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_bgmusic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar.Action action = ((TitleBar) view.findViewById(R.id.title_bar)).findAction("action_back");
        if (action != null) {
            action.setOnActionListener(v -> {
                Fragment parentFragment = getParentFragment();
                if(parentFragment instanceof DialogFragment) {
                    ((DialogFragment)parentFragment).dismiss();
                }
            });
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        etSearch = view.findViewById(R.id.et_search);
        ivSearchClear = view.findViewById(R.id.iv_search_clear);
        tvSearchHint = view.findViewById(R.id.tv_search_hint);
        layoutTips = view.findViewById(R.id.layout_tips);
        tvTips = view.findViewById(R.id.tv_tips);
        layoutLoading = view.findViewById(R.id.layout_loading);
        layoutEmpty = view.findViewById(R.id.layout_empty);
        layoutNoResult = view.findViewById(R.id.layout_no_result);

        tvGotoNetworkBugmusic = view.findViewById(R.id.tv_goto_network_bugmusic);
        tvGotoNetworkBugmusic.setVisibility(canSelectNetworkBugmusic ? View.VISIBLE : View.GONE);

        // Shows the loading state at once, so the list area is not blank before the presenter's
        // scan subscribes.
        setRefreshing(true);
        // Selection lives in the parent dialog and this listener only forwards to it. Without a
        // SelectBgMusicDialog parent, rows always bind in add status, and a tap switches the icon
        // but records nothing.
        localBgMusicAdapterItem = new LocalBgMusicAdapterItem(new LocalBgMusicAdapterItem.Listener() {
            @Override
            public void setSelected(@NonNull LocalAudioInfo info, boolean selected) {
                Fragment parentFragment = getParentFragment();
                if(parentFragment instanceof SelectBgMusicDialog) {
                    ((SelectBgMusicDialog) parentFragment).setSelected(info, selected);
                }
            }

            @Override
            public boolean isSelected(@NonNull LocalAudioInfo info) {
                Fragment parentFragment = getParentFragment();
                if(parentFragment instanceof SelectBgMusicDialog) {
                    return ((SelectBgMusicDialog) parentFragment).isSelected(info);
                }
                return false;
            }
        });
        adapter = MultipleTypeRecyclerAdapter.create(view.getContext())
            .register(localBgMusicAdapterItem);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1,1,R.color.color_f2f2f2));

        RxView.clicks(tvGotoNetworkBugmusic)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("w323");
                    Fragment parentFragment = getParentFragment();
                    if(parentFragment instanceof SelectBgMusicDialog) {
                        ((SelectBgMusicDialog) parentFragment).showNetworkBgMusicList();
                    }
                }, LogUtils::e);

        // map runs on every text change, including the current text that RxTextView emits on
        // subscribe. It updates the clear button and hint immediately; only the stages after it
        // are gated.
        RxTextView.textChanges(etSearch)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .map(text -> {
                if(TextUtils.isEmpty(text)) {
                    ivSearchClear.setVisibility(View.GONE);
                    tvSearchHint.setVisibility(View.VISIBLE);
                }
                else {
                    ivSearchClear.setVisibility(View.VISIBLE);
                    tvSearchHint.setVisibility(View.GONE);
                }
                return text;
            })
            .filter(charSequence -> isDataInitiated)
            .throttleLast(600, TimeUnit.MILLISECONDS)
            .subscribe(charSequence -> {
                // The keywords are trimmed, so a box holding only spaces becomes "". The presenter
                // treats that as a full listing.
                String keywords = charSequence.toString().trim();
                getPresenter().search(keywords);
            }, LogUtils::e);
        RxView.clicks(ivSearchClear)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                // Clearing the text goes through the textChanges stream above. It therefore also
                // restores the hint and, after the window, runs the empty search again.
                etSearch.setText("");
            }, LogUtils::e);

        getPresenter().scanner();
    }

    @Override
    public void resetData(@Nullable String keywords, @NonNull List<LocalAudioInfo> audioInfos) {
        setDataInitiated(true);
        // Empty keywords mean the full listing and non-empty keywords mean search results. The
        // header is shown in both cases, with a different label.
        if(TextUtils.isEmpty(keywords)) {
            tvTips.setText("本地音乐");
            layoutTips.setVisibility(View.VISIBLE);
        }
        else {
            tvTips.setText("搜索结果");
            layoutTips.setVisibility(View.VISIBLE);
        }
        // setAll replaces the whole adapter contents, and notifyDataSetChanged then redraws every
        // row.
        adapter.getContents().setAll(audioInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides only the three state layouts; each caller sets layoutTips itself.
     */
    private void hideAllStatusView() {
        layoutEmpty.setVisibility(View.GONE);
        layoutNoResult.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Every state layout is hidden first, so a refresh always clears an earlier empty or
        // no-result view. Turning refresh on also hides the header.
        hideAllStatusView();
        if(refreshing) {
            layoutTips.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.VISIBLE);
        }
        else {
            layoutLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRefreshNoData(@Nullable String keywords) {
        hideAllStatusView();
        // Empty keywords mean the full listing found nothing, so the empty layout shows. Non-empty
        // keywords keep the search header and show the no-result layout instead.
        if(TextUtils.isEmpty(keywords)) {
            layoutTips.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
        else {
            tvTips.setText("搜索结果");
            layoutTips.setVisibility(View.VISIBLE);
            layoutNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showRefreshError(String description) {
        // An error is shown as a toast plus the empty layout, whether it came from a full listing
        // or from a search.
        ToastUtils.show(description);
        hideAllStatusView();
        layoutTips.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
        setDialogManager(null);
    }
}
