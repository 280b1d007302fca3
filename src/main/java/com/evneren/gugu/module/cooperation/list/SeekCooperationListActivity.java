/*
 * Shows a filterable, paged list of cooperation entries for one works classification, which open
 * passes as an int code in the intent. onCreate gives the classification to the presenter, builds
 * the views and asks for the filter options, and the View methods implemented here then push
 * options, pages and loading states into the adapter and the refresh layout. Tapping one of the
 * header's three menus opens a popup of the matching options, and a pick is stored in the header
 * data and forwarded to the presenter. An EventBus subscription, held from onCreate to onDestroy,
 * marks an entry as applied when an apply succeeds.
 */
package com.evneren.gugu.module.cooperation.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.cooperation.FilterOption;
import com.evneren.gugu.data.model.cooperation.OptionItem;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationActivity;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationEvent;
import com.evneren.gugu.module.cooperation.applydetail.ApplyDetailActivity;
import com.evneren.gugu.module.cooperation.detail.CooperationDetailActivity;
import com.evneren.gugu.module.cooperation.search.CooperationSearchActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeekCooperationListActivity extends MvpActivity<SeekCooperationListPresenter> implements SeekCooperationListPresenter.View, SeekCooperationListAdapter.Listener {

    /**
     * Intent key holding the int code of the WorksClassify, not the enum itself.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    private ChuManRefreshLayout refreshLayout;
    private ViewGroup layoutSticky;
    private ImageActionTitleBar titleBarView;
    private RecyclerView recyclerView;

    private SeekCooperationListAdapter adapter;
    private StickyWidget stickyWidget;
    private WorksClassify classify;

    /**
     * Only classify.code travels in the intent; onCreate turns it back into an enum with
     * WorksClassify.valueOf.
     */
    public static void open(@NonNull Context context, @NonNull WorksClassify classify) {
        Intent intent = new Intent(context, SeekCooperationListActivity.class);
        intent.putExtra(EXTRA_TYPE, classify.code);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    protected SeekCooperationListPresenter createPresenter() {
        return new SeekCooperationListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_list);
        // When the extra is absent, -1 is passed to valueOf.
        classify = WorksClassify.valueOf(getIntent().getIntExtra(EXTRA_TYPE, -1));
        // The classification must be set before initView, which picks the title and banner from
        // it, and before loadOptions.
        getPresenter().setClassify(classify);
        initView();
        // Options are loaded before any content; pull-to-refresh stays disabled until
        // resetFilterOption enables it.
        getPresenter().loadOptions();
        // Registered after initView so the adapter exists when an ApplyCooperationEvent arrives.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refreshLayout);
        layoutSticky = (ViewGroup) findViewById(R.id.layout_sticky);
        titleBarView = (ImageActionTitleBar) findViewById(R.id.titleBarView);
        // Comic gets the comic title, and every other classification gets the plays title.
        titleBarView.setTitle(classify == WorksClassify.Comic ? R.string.cooperation_list_title_comic : R.string.cooperation_list_title_plays);
        titleBarView.addImageButton(R.drawable.icon_search, Color.BLACK, new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                CooperationSearchActivity.open(SeekCooperationListActivity.this, classify);
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1));
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        adapter = new SeekCooperationListAdapter(recyclerView, this);
        // The HeadData was created by the adapter constructor, so the banner is set on it before
        // the adapter is attached.
        adapter.getHeadData().bannerDrawableRes = classify == WorksClassify.Comic ? R.drawable.banner_manhuahezuo : R.drawable.banner_manjuhezuo;
        recyclerView.setAdapter(adapter);
        // The callback finds the header's menu row (layout_menu) among the list's views and hands
        // it to the widget together with layoutSticky.
        stickyWidget = StickyWidget.bind(recyclerView, layoutSticky, new StickyWidget.Listener() {
            @Nullable
            @Override
            public ViewGroup findStickyView(RecyclerView recyclerView) {
                return (ViewGroup) recyclerView.findViewById(R.id.layout_menu);
            }
        });
        // Refresh stays off until the filter options exist, because reloading needs the selected
        // filters.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().reloadContent();
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadmoreContent();
            }
        });
    }

    /**
     * Runs on the main thread because it changes adapter data; isAccept false stores status 2 on
     * the matching entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyCooperationSuccessEvent(ApplyCooperationEvent event) {
        String cooperationId = event.cooperationId;
        String applyCooperationId = event.applyCooperationId;
        adapter.changeCooperationStatus(cooperationId, applyCooperationId, false);
    }

    @Override
    public void onClickMenu(final View v, final SeekCooperationListAdapter.MenuType type) {
        // The option lists are null until loadOptions succeeds, so menu taps before that do
        // nothing.
        final FilterOption filterOption = getPresenter().getFilterOption();
        if (filterOption == null) {
            return;
        }
        // Raw List because the author and sort lists hold OptionItem while the tag list holds Tag.
        List list = null;
        switch (type) {
            case AUTHOR:
                list = filterOption.authorOptions;
                break;
            case TAG:
                list = filterOption.tagOptions;
                break;
            case SORT:
                list = filterOption.sortOptions;
                break;
        }
        if (list == null) {
            return;
        }
        // Runs on the main thread: if the menu is not yet stuck, it scrolls to position 1, the
        // first row after the header, so the menu moves to the top. It then waits 100 ms for the
        // scroll, returns to the main thread because delay emits on RxJava's computation
        // scheduler, and shows the popup anchored at the tapped view.
        Observable.just(list)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List, List>() {
                    @Override
                    public List apply(List list) {
                        if (!stickyWidget.isSticky()) {
                            recyclerView.smoothScrollToPosition(1);
                        }
                        return list;
                    }
                })
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List list) {
                        // Highlights the tapped menu and its label while the popup is open; the
                        // dismiss listener clears it again.
                        setSelected(v, true);
                        new MenuPopupWindow<>(v)
                                .setSelectedPosition(getPresenter().getSelectedPosition(type))
                                .setItems(list)
                                .setListener(new MenuPopupWindow.Listener<Object>() {
                                    @Override
                                    public String getText(Object item) {
                                        // Author and sort items show their label and tags show
                                        // their name; any other item type throws
                                        // ClassCastException.
                                        return item instanceof OptionItem ? ((OptionItem) item).label : ((Tag) item).name;
                                    }

                                    @Override
                                    public void onItemClick(final Object item) {
                                        // The header data is updated and redrawn so the menu shows
                                        // the new label. The list scrolls back to the top, then
                                        // the choice goes to the presenter setter that matches its
                                        // type.
                                        adapter.setSelectedMenuType(type, item);
                                        adapter.notifyDataSetChanged();
                                        recyclerView.smoothScrollToPosition(0);

                                        switch (type) {
                                            case AUTHOR:
                                                getPresenter().setAuthorId((OptionItem) item);
                                                break;
                                            case TAG:
                                                getPresenter().setTagId((Tag) item);
                                                break;
                                            case SORT:
                                                getPresenter().setSortId((OptionItem) item);
                                                break;
                                        }
                                    }
                                })
                                .setOnDismissListener(new MenuPopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setSelected(v, false);
                                    }
                                })
                                .show(v);
                    }

                    // Selection is set on the menu view and on its first child only, which is the
                    // TextView that HeaderItem writes the label into.
                    private void setSelected(View v, boolean selected) {
                        v.setSelected(selected);
                        if (v instanceof ViewGroup) {
                            ViewGroup group = (ViewGroup) v;
                            if (group.getChildCount() > 0) {
                                group.getChildAt(0).setSelected(selected);
                            }
                        }
                    }
                });
    }

    @Override
    public void openApplyCooperation(String id) {
        ApplyCooperationActivity.apply(this, id);
    }

    @Override
    public void openCooperationDetail(String id) {
        CooperationDetailActivity.open(this, id);
    }

    @Override
    public void openApplyDetail(String id) {
        ApplyDetailActivity.open(this, id);
    }

    @Override
    public void openUserDetail(String id) {
        AnotherNewActivity.open(this, id);
    }

    @Override
    public void showLoadingMoreContent() {
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        stickyWidget.unbind();
    }

    @Override
    public void resetFilterOption(FilterOption option) {
        // The first entry of each list becomes the default selection. If any list is null or
        // empty, the exception skips the remaining types, and the header shows labels only when
        // all three are set.
        try {
            adapter.setSelectedMenuType(SeekCooperationListAdapter.MenuType.AUTHOR, option.authorOptions.get(0));
            adapter.setSelectedMenuType(SeekCooperationListAdapter.MenuType.TAG, option.tagOptions.get(0));
            adapter.setSelectedMenuType(SeekCooperationListAdapter.MenuType.SORT, option.sortOptions.get(0));
        } catch (Exception ignore) {
        }
        adapter.notifyDataSetChanged();
        // Refresh is enabled now that filters exist, matching the setEnableRefresh(false) in
        // initView.
        refreshLayout.setEnableRefresh(true);
    }

    @Override
    public void resetContent(List<FilterCooperation> list) {
        adapter.cancelEmpty();
        adapter.clearData();
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadmore(true);
    }

    @Override
    public void appendContent(List<FilterCooperation> list) {
        // Adds the next page after the existing rows; load-more stays as it is.
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingOption() {
        showLoadingDialog(null, false, false);
    }

    @Override
    public void hideLoadingOption() {
        dismissLoadingDialog();
    }

    @Override
    public void showLoadingContent() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoadingContent() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRefreshContent() {
        adapter.showLoadingState();
    }

    @Override
    public void hideRefreshContent() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingContentError(String message) {
        // A failure on the first page closes the screen, while a load-more failure only shows a
        // toast.
        ToastUtils.show(message);
        finish();
    }

    @Override
    public void showLoadingContentNoData() {
        // With no first-page data, load-more is disabled and the adapter switches to its two-row
        // empty state.
        refreshLayout.setEnableLoadmore(false);
        adapter.showNoData();
    }

    @Override
    public void hideLoadingMoreContent() {
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoadingMoreContentError(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void showLoadingMoreContentNoData() {
        // Stops the load-more spinner and disables load-more, so no further page is requested.
        refreshLayout.finishLoadmore();
        refreshLayout.setEnableLoadmore(false);
    }
}
