/*
 * Shows the background musics the host has chosen, lets each one be removed, and opens a selection
 * dialog for the network or local source whose result replaces the list. selectedMusics is the one
 * piece of shared state. newInstance and setSelectedMusics set it, a row delete removes from it,
 * dialog callbacks reassign it, and changeData copies it into the adapter and toggles the empty
 * layout. A switch check run when the view is created decides whether the network button appears
 * and whether the local dialog may offer network search.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.addmusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.media.BgMusicInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.bgmusic.SelectBgMusicDialog;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class AddBgMusicFragment extends BaseFragment {
    /**
     * May be null. It is also handed to the dialogs, and onDelete removes from this same list
     * object, so the list passed to newInstance or setSelectedMusics is the one that changes.
     */
    @Nullable private List<BgMusicInfo> selectedMusics;
    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter adapter;
    private ViewGroup layoutEmpty;
    private AddBgMusicAdapterItem localBgMusicAdapterItem;
    private TextView tvAddNetworkBugmusic;
    private TextView tvAddLocalBugmusic;

    /**
     * Set only by refreshButtonStatus from the switch result, and read when the local dialog is
     * opened.
     */
    private boolean canSelectNetworkBugmusic = false; // 是否可以搜索网络音频

    public static AddBgMusicFragment newInstance(@Nullable List<BgMusicInfo> selectedMusics) {
        AddBgMusicFragment fragment = new AddBgMusicFragment();
        fragment.selectedMusics = selectedMusics;
        return fragment;
    }

    public void setSelectedMusics(@Nullable List<BgMusicInfo> selectedMusics) {
        this.selectedMusics = selectedMusics;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_bgmusic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back action dismisses the enclosing dialog only when the parent fragment is a
        // DialogFragment. In any other host it does nothing.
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
        layoutEmpty = view.findViewById(R.id.layout_empty);
        tvAddNetworkBugmusic = view.findViewById(R.id.tv_add_network_bugmusic);
        tvAddLocalBugmusic = view.findViewById(R.id.tv_add_local_bugmusic);

        // This anonymous subclass forces the title colour after the base binding. Because
        // isPlaying returns false, no row is ever shown as selected here.
        localBgMusicAdapterItem = new AddBgMusicAdapterItem(new AddBgMusicAdapterItem.Listener() {
            @Override
            public void onDelete(@NonNull BgMusicInfo info) {
                if(selectedMusics != null) {
                    // List.remove matches by equals, so BgMusicInfo equality decides which entry
                    // goes. When the list is null, changeData still runs and shows the empty
                    // layout.
                    selectedMusics.remove(info);
                }
                changeData();
            }

            @Override
            public boolean isPlaying(@NonNull BgMusicInfo info) {
                return false;
            }
        }) {
            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull BgMusicInfo item, int position) {
                super.convert(helper, item, position);
                // This runs after super.convert, so this colour wins over anything the base
                // binding set.
                helper.setTextColor(R.id.tv_title, ResourcesUtils.getColor(R.color.color_333333));
            }
        };
        adapter = MultipleTypeRecyclerAdapter.create(view.getContext())
                .register(localBgMusicAdapterItem);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1,1, R.color.color_f2f2f2));
        RxView.clicks(tvAddNetworkBugmusic)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Returns early when TPUtil reports a fast repeat click, so a double tap does
                    // not stack two dialogs.
                    if(TPUtil.isFastClick500()) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("w321");
                    // The dialog receives the current list and returns a list that replaces the
                    // field as a whole, without merging.
                    SelectBgMusicDialog.create(2)
                            .selectedMusics(selectedMusics)
                            .listener(selectedMusics -> {
                                // The lambda parameter shadows the field, which is why the
                                // assignment needs the AddBgMusicFragment.this qualifier.
                                AddBgMusicFragment.this.selectedMusics = selectedMusics;
                                changeData();
                            })
                            .show(getChildFragmentManager());
                }, LogUtils::e);
        RxView.clicks(tvAddLocalBugmusic)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if(TPUtil.isFastClick500()) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("w322");
                    // Unlike the network path, the local dialog is also told whether network
                    // search is allowed. It uses the last value from refreshButtonStatus, which is
                    // still false if the check has not answered.
                    SelectBgMusicDialog.create(1)
                            .canSelectNetworkBugmusic(canSelectNetworkBugmusic)
                            .selectedMusics(selectedMusics)
                            .listener(selectedMusics -> {
                                AddBgMusicFragment.this.selectedMusics = selectedMusics;
                                changeData();
                            })
                            .show(getChildFragmentManager());
                }, LogUtils::e);
        // changeData dereferences adapter and layoutEmpty, so it must run after both are assigned
        // above.
        changeData();
        refreshButtonStatus();
    }

    private void changeData() {
        // The adapter is cleared and then refilled so it mirrors selectedMusics exactly. A null
        // list and an empty list both leave it empty and show layoutEmpty.
        adapter.getContents().clear();
        if(!CollectionUtils.isEmpty(selectedMusics)) {
            adapter.getContents().addAll(selectedMusics);
            layoutEmpty.setVisibility(View.GONE);
        }
        else {
            layoutEmpty.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Nullable
    public List<BgMusicInfo> getSelectedMusics() {
        return selectedMusics;
    }

    /**
     * The network button stays hidden and the local button stays disabled until the switch check
     * answers. On error the network button stays hidden and the local button is enabled, with
     * canSelectNetworkBugmusic left false.
     */
    private void refreshButtonStatus() {
        canSelectNetworkBugmusic = false;
        tvAddNetworkBugmusic.setVisibility(View.GONE);
        tvAddLocalBugmusic.setEnabled(false);
        RepositoryProvider.providerCommon()
                .checkSwitch(32)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    canSelectNetworkBugmusic = b;
                    tvAddNetworkBugmusic.setVisibility(b ? View.VISIBLE : View.GONE);
                    tvAddLocalBugmusic.setEnabled(true);
                }, throwable -> {
                    LogUtils.e(throwable);
                    tvAddLocalBugmusic.setEnabled(true);
                });
    }
}
