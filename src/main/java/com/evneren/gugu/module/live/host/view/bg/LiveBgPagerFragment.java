/*
 * Shows one page of the dialog, either a grid of backgrounds (type 1) or of effects (type 2), as
 * chosen by the factory that built it. The background page first loads category tabs from the live
 * repository and then loads the items of the chosen tab. The effect page hides the tab row and
 * loads the fixed column "3". A previous pick, read from user settings as JSON, decides which tab
 * opens first and which item is marked. Tapping an item asks the repository to change the live
 * background, and only a result of "1" publishes the item to the parent dialog's
 * SelectedItemViewModel, which closes the dialog.
 */
package com.evneren.gugu.module.live.host.view.bg;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.live.LiveBgInfo;
import com.evneren.gugu.data.model.live.LiveBgTag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.bg.model.LiveBgTab;
import com.evneren.gugu.module.live.host.view.bg.model.SelectedItemViewModel;
import com.evneren.gugu.module.live.host.view.bg.widget.LiveBgAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class LiveBgPagerFragment extends BaseFragment {

    private MultipleTypeRecyclerAdapter mTabAdapter;

    private View mRootView;
    private RecyclerView mRvTab;
    private RecyclerView mRvContent;

    private MultipleTypeRecyclerAdapter mAdapter;

    private SelectedItemViewModel mViewModel;

    /**
     * The tab id requested for the effect page, which has no tab list of its own.
     */
    private static final String EFFECT_TYPE_ID = "3";
    /**
     * Null when no JSON is saved. Items are matched against its id, and tabs against its tabId.
     */
    private LiveBgInfo mHistory;
    /**
     * Holds the column request in flight, so choosing another tab disposes the old request before
     * its result can overwrite the grid.
     */
    private Disposable mColumnDisposable;

    public static LiveBgPagerFragment newBgFrag() {
        return newInstance(0, 1);
    }

    public static LiveBgPagerFragment newEffectFrag() {
        return newInstance(1, 2);
    }

    /**
     * position is the pager index, later passed back to the parent's switchScrollingChild. type is
     * 1 for backgrounds and 2 for effects, and it is stamped onto every loaded item.
     */
    private static LiveBgPagerFragment newInstance(int position, int type) {
        final LiveBgPagerFragment fragment = new LiveBgPagerFragment();
        Bundle args = new Bundle();
        args.putInt("extra_tag", position);
        args.putInt("extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_live_bg_pager, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is found only under LiveBgDialogFragment. Otherwise mViewModel stays null
        // and the item listener ignores taps, because onSelectedItem dereferences it.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof LiveBgDialogFragment) {
            mViewModel = ViewModelProviders.of(parentFragment).get(SelectedItemViewModel.class);
        }

        mRootView = view.findViewById(R.id.menu_root);
        mRvTab = view.findViewById(R.id.rv_tab);
        mTabAdapter = MultipleTypeRecyclerAdapter.create(getActivity())
            .register(new AdapterItem<LiveBgTab>() {
                @Override
                protected int getLayoutResId(@NonNull LiveBgTab data) {
                    return R.layout.item_live_bg_tab;
                }

                @Override
                public void convert(@NonNull ViewHolderHelper holder, @NonNull LiveBgTab tab, int position) {
                    TextView tvTab = (TextView) holder.itemView;
                    tvTab.setText(tab.name);
                    tvTab.setSelected(tab.selected);
                    tvTab.setOnClickListener(v -> {
                        // isFastClick500 drops taps that come too soon after the previous one. The
                        // tracked event carries the tab name as its category.
                        if(TPUtil.isFastClick500()) {
                            return;
                        }
                        AnalyticsUtil.trackEvent("w314", "category", tab.name);
                        onTabSelected(tab);
                    });
                }
            });
        mRvTab.setAdapter(mTabAdapter);
        mRvTab.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        mRvTab.addItemDecoration(new SpaceItemDecoration(dp2px(15), 0, dp2px(15), 0, 0, dp2px(15)));

        mRvContent = view.findViewById(R.id.rv_content);
        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity())
            .register(new LiveBgAdapterItem(info -> {
                if (mViewModel != null) {
                    onSelectedItem(info);
                }
            }));
        mRvContent.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRvContent.setAdapter(mAdapter);
        mRvContent.addItemDecoration(new SpaceItemDecoration(dp2px(15), 0, dp2px(15), dp2px(20), dp2px(13), dp2px(15)));

        // Type 1 reads the background history key and any other type reads the effect key. A
        // missing or empty value leaves mHistory null.
        String key = getType() == 1 ? "key_live_bg_history" : "key_live_effect_history";
        String json = SettingsManagement.user().getString(key);
        if (!TextUtils.isEmpty(json)) {
            mHistory = JsonUtils.fromJson(json, LiveBgInfo.class);
        }

        if (getType() == 1) {
            loadTab(true);
        } else {
            removeTabs(view);
            loadColumn(EFFECT_TYPE_ID, true);
        }
    }

    /**
     * Sends the dialog's live id along with the item's type and id. observeOn puts the result on
     * the main thread, which setValue requires. Any result other than "1" is dropped silently, and
     * errors are shown as a toast and logged.
     */
    private void onSelectedItem(LiveBgInfo info) {
        RepositoryProvider.providerLiveRepo()
                .changeLiveBg(mViewModel.liveId, info.type, info.id)
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("1".equals(result)) {
                        mViewModel.getSelectedItem().setValue(info);
                    }
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    private void removeTabs(View view) {
        mRvTab.setVisibility(View.GONE);
        view.findViewById(R.id.space).setVisibility(View.GONE);
    }

    private void loadColumn(String tabId, boolean selectedHistory) {
        // Disposes the previous request so that only the most recently chosen tab fills the grid.
        if (mColumnDisposable != null) {
            mColumnDisposable.dispose();
        }
        mColumnDisposable = RepositoryProvider.providerLiveRepo().getBgList(tabId)
            .map(liveBgInfos -> {
                for (LiveBgInfo liveBgInfo : liveBgInfos) {
                    liveBgInfo.type = getType();
                    liveBgInfo.tabId = tabId;
                }
                return liveBgInfos;
            })
            .doOnSubscribe(disposable -> {
                StatefulWidget.from(mRvContent).showLoading();
            })
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(liveBgInfos -> {
                // The grid is rebuilt from scratch on every response.
                mAdapter.getContents().clear();

                // The effect grid always starts with a placeholder entry whose id is "-1",
                // selected by default.
                if (getType() == 2) { // 无论何时都必须加上无
                    LiveBgInfo none = new LiveBgInfo();
                    none.type = 2;
                    none.id = "-1";
                    none.path = "";
                    none.title = "无";
                    none.isSelected = true;
                    mAdapter.getContents().add(none);
                }

                // Marks only the first item whose id equals the history id. On the effect page the
                // placeholder at index 0 is then deselected. For example, if the history id is "7"
                // and the list holds id "7", that item shows selected and the placeholder does
                // not; with no match, the placeholder stays selected.
                if (selectedHistory && mHistory != null) {
                    boolean selected = false;
                    for (LiveBgInfo info : liveBgInfos) {
                        if (StringUtil.isEqual(info.id, mHistory.id)) {
                            info.isSelected = true;
                            selected = true;
                            break;
                        }
                    }
                    if (selected && getType() == 2) {
                        LiveBgInfo none = (LiveBgInfo) mAdapter.getContents().get(0);
                        if ("-1".equals(none.id)) {
                            none.isSelected = false;
                        }
                    }
                }

                // The empty state applies only to the background page; an empty effect list still
                // shows the placeholder.
                if (getType() == 1 && (liveBgInfos == null || liveBgInfos.size() == 0)) {
                    StatefulWidget.from(mRvContent).showEmpty("空空如也~");
                } else {
                    mAdapter.getContents().addAll(liveBgInfos);
                    notifyDataChanged();
                    // Scrolls to the top because the same grid is reused for every tab.
                    mRvContent.scrollToPosition(0);
                    StatefulWidget.from(mRvContent).showContent();
                }
            }, e -> {
                // The retry repeats the call with the same tab and flag.
                StatefulWidget.from(mRvContent).showError(e, () ->
                        loadColumn(tabId, selectedHistory));
                LogUtils.e(e);
            });
    }

    private void loadTab(boolean selectedHistory) {
        RepositoryProvider.providerLiveRepo().getBgTags(getType())
            .map((Function<List<LiveBgTag>, List<LiveBgTab>>) liveBgTags -> {
                final List<LiveBgTab> tabs = new ArrayList<>();
                for (LiveBgTag bgTag : liveBgTags) {
                    final LiveBgTab tab = new LiveBgTab();
                    tab.id = bgTag.id;
                    tab.name = bgTag.title;
                    tabs.add(tab);
                }
                return tabs;
            })
            .doOnSubscribe(disposable -> {
                // The loading and error states cover the whole root, including the tab row.
                StatefulWidget.from(mRootView).showLoading();
            })
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(tabs -> {
                mTabAdapter.getContents().clear();
                mTabAdapter.getContents().addAll(tabs);
                mTabAdapter.notifyDataSetChanged();
                StatefulWidget.from(mRootView).showContent();

                // Opens the tab whose id equals the history's tabId and otherwise falls back to
                // the first tab. For example, with tabs [a, b] and history tabId b, tab b opens.
                // An empty tab list loads no column.
                if (selectedHistory && tabs != null && tabs.size() > 0) {
                    if (mHistory != null) {
                        boolean selected = false;
                        for (LiveBgTab tab : tabs) {
                            if (StringUtil.isEqual(tab.id, mHistory.tabId)) {
                                onTabSelected(tab);
                                selected = true;
                                break;
                            }
                        }
                        if (!selected) {
                            onTabSelected(tabs.get(0));
                        }
                    } else {
                        onTabSelected(tabs.get(0));
                    }
                }
            }, e -> {
                StatefulWidget.from(mRootView).showError(e, () ->
                        loadTab(selectedHistory));
                LogUtils.e(e);
            });
    }

    /**
     * Sets selected only on the tabs whose id matches, redraws them, then loads the column. It
     * asks for the history item to be marked only when the history belongs to this tab, so with
     * history tabId b, choosing tab a marks nothing.
     */
    private void onTabSelected(LiveBgTab tab) {
        AdapterData.DataList contents = mTabAdapter.getContents();
        for (int i = 0; i < contents.size(); i++) {
            LiveBgTab liveBgTab = (LiveBgTab) contents.get(i);
            liveBgTab.selected = StringUtil.isEqual(tab.id, liveBgTab.id);
        }
        mTabAdapter.notifyDataSetChanged();
        loadColumn(tab.id, mHistory != null && StringUtil.isEqual(mHistory.tabId, tab.id));
    }

    private int dp2px(float dpValue) {
        return DisplayUtils.dp2px(dpValue);
    }

    /**
     * Both getters expect the arguments set in newInstance.
     */
    private int getPosition() {
        return getArguments().getInt("extra_tag");
    }

    private int getType() {
        return getArguments().getInt("extra_type");
    }

    /**
     * After refreshing the grid, and only while the inherited isVisible flag is set, asks the
     * parent dialog to hand this page's view to the sheet behavior.
     */
    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
        if (isVisible) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof LiveBgDialogFragment) {
                ((LiveBgDialogFragment) parentFragment).switchScrollingChild(getPosition());
            }
        }
    }
}
