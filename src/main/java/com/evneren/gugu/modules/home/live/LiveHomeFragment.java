/*
 * Shows the live home list: followed rooms as a full-width header above a two-column grid of
 * recommended rooms, with a load-more footer. refresh loads page 1 of both lists together and
 * rebuilds the adapter's header, content and footer lists. From the recommend response it also
 * reads anchor status and apply info, which decide what the floating start-live button does.
 * loadMore appends further pages using the shared page counter, and showEmpty adds a
 * recommended-anchor header when both lists are empty. Logged-out users are sent to the welcome
 * screen instead of loading.
 */
package com.evneren.gugu.modules.home.live;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.live.FollowLiveInfo;
import com.evneren.gugu.data.model.live.LiveBaseInfo;
import com.evneren.gugu.data.model.live.RecommendLiveInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.start.LiveStartActivity;
import com.evneren.gugu.module.task.TaskActivity;
import com.evneren.gugu.modules.home.live.adapter.FollowedLiveAdapterItem;
import com.evneren.gugu.modules.home.live.adapter.LiveEmptyAdapterItem;
import com.evneren.gugu.modules.home.live.model.LiveHomepageData;
import com.evneren.gugu.modules.home.live.model.RecommendUserWrapper;
import com.evneren.gugu.modules.home.recommend.live.RecommendLiveItem;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveHomeFragment extends BaseFragment {
    private ComicLoadingWidget mLoadingLayout;
    private ChuManRefreshLayout mRefreshLayout;
    private MultipleTypeRecyclerAdapter mAdapter;
    private LoadMoreHolderData mLoadMoreData;
    /**
     * Next recommend page to request. refresh resets it to 1, and appendRecommend increments it
     * only after appending a full page.
     */
    private int page;
    private ValueAnimator mAnimIn;
    private ValueAnimator mAnimOut;
    private View mBtnStartLive;
    /**
     * These four fields are filled from the recommend response in refresh and read by
     * onClickStartLive.
     */
    private String applyUrl;
    private boolean canApply;
    private String content;
    private boolean isAnchor;
    private boolean shouldShowBtn;
    /**
     * Set by every refresh outcome, including the logged-out path. Until then, setUserVisibleHint
     * does nothing beyond super.
     */
    private boolean isLoadedData = false;
    /**
     * false matches the 100dp offscreen offset set in onViewCreated, so the first onScrolled with
     * dy <= 0 slides the button in.
     */
    private boolean isBtnShowing = false;

    public LiveHomeFragment() {
        // The one footer object is reused. loadMore's remove(mLoadMoreData) therefore finds the
        // same instance that appendRecommend added.
        mLoadMoreData = new LoadMoreHolderData();
    }

    @Nullable
    @Override
    public String getPageName() {
        return "zb";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // Retry shows the full loading widget; pull-to-refresh passes false so the pull indicator
        // is finished instead.
        mLoadingLayout.setOnLoadingAgainClickListener(v -> refresh(true));
        mRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshListener(() -> refresh(false));
        mBtnStartLive = view.findViewById(R.id.btn_start_live);
        mBtnStartLive.setTranslationX(DisplayUtils.dp2px(100));
        // throttleFirst keeps only the first tap in each 500 ms window, so a quick double tap
        // triggers one action.
        RxView.clicks(mBtnStartLive)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onClickStartLive());

        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity())
                .register(new FollowedLiveAdapterItem())
                .register(new RecommendLiveItem())
                .register(new LiveEmptyAdapterItem())
                .register(new LoadMoreAdapterItem());
        mAdapter.setOnLoadMoreListener(this::loadMore);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 hides the button; any other value shows it, including the dx = dy = 0
                // callback RecyclerView sends after a layout pass. The isBtnShowing checks keep
                // each animation from restarting on every scroll event.
                if (dy > 0) {
                    if (isBtnShowing) {
                        hideBtn();
                    }
                } else {
                    if (!isBtnShowing) {
                        showBtn();
                    }
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Positions before the contents, such as the followed block or empty-state header, and
        // positions after them, such as the load-more footer, span both columns. For example, with
        // one header and five contents, positions 0 and 6 take width 2 and positions 1 to 5 take
        // width 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < mAdapter.getHeaders().size() ||
                        position >= mAdapter.getHeaders().size() + mAdapter.getContents().size()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                DisplayUtils.dp2px(10), DisplayUtils.dp2px(15),
                DisplayUtils.dp2px(10), DisplayUtils.dp2px(15),
                DisplayUtils.dp2px(15), DisplayUtils.dp2px(10)
        ));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Anchor status takes priority. Request code 1005 is matched in onActivityResult to reload
     * after the apply page closes.
     */
    private void onClickStartLive() {
        AnalyticsUtil.trackEvent("sy337");
        if (isAnchor) {
            LiveStartActivity.open(new ContextProxy(this));
        } else if (canApply) {
            String url = applyUrl;
            GuguWebActivity.openForResult(new ContextProxy(this), 1005, url, "sqzb");
        } else {
            showApplyDialog(content);
        }
    }

    private void showBtn() {
        if (mAnimIn == null) {
            // The animator has fixed start and end values, so restarting it mid-slide jumps the
            // button back to its start offset.
            mAnimIn = ObjectAnimator.ofFloat(mBtnStartLive, "translationX", DisplayUtils.dp2px(100), 0);
            mAnimIn.setDuration(500);
        }
        mAnimIn.start();
        isBtnShowing = true;
    }

    private void hideBtn() {
        if (mAnimOut == null) {
            mAnimOut = ObjectAnimator.ofFloat(mBtnStartLive, "translationX", 0, DisplayUtils.dp2px(100));
            mAnimOut.setDuration(500);
        }
        mAnimOut.start();
        isBtnShowing = false;
    }

    private void refresh(boolean isShowLoading) {
        // Uses the same loading widget state as the error path. The pull indicator is finished
        // only if the refresh came from a pull.
        if (!SettingsManagement.isLogin()) {
            if (!isShowLoading) {
                mRefreshLayout.finishRefreshing();
            }
            isLoadedData = true;
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setComicLoading(4, 0, 0);
            WelcomeActivity.openWelcome(new ContextProxy(this), false);
            return;
        }
        // Reset before the request so page 1 is fetched and appendRecommend counts up from it.
        page = 1;
        // zip emits only when both requests succeed. If either fails, the error handler runs and
        // neither list is updated.
        Observable.zip(
                RepositoryProvider.providerLiveRepo().getConcernLiveList(),
                RepositoryProvider.providerLiveRepo().getRecommendLiveList(page),
                (FollowLiveInfo followedLive, RecommendLiveInfo recommendLive) -> {
                    LiveHomepageData liveHomepageData = new LiveHomepageData();
                    liveHomepageData.followedLive = followedLive;
                    liveHomepageData.recommendLive = recommendLive;
                    return liveHomepageData;
                })
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) {
                        mLoadingLayout.setComicLoading(0, 0, 0);
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }
                })
                .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveHomepageData -> {
                    isLoadedData = true;
                    if (!isShowLoading) {
                        mRefreshLayout.finishRefreshing();
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                    // All three lists are cleared so a refresh replaces content. appendRecommend
                    // re-adds the load-more footer only if the first page is full.
                    mAdapter.getHeaders().clear();
                    mAdapter.getFooters().clear();
                    mAdapter.getContents().clear();

                    // isAnchor == 2 hides the button, 1 opens live start, and any other value
                    // shows the button and uses the apply path.
                    shouldShowBtn = liveHomepageData.recommendLive.isAnchor != 2;
                    if (shouldShowBtn) {
                        mBtnStartLive.setVisibility(View.VISIBLE);
                    } else {
                        mBtnStartLive.setVisibility(View.GONE);
                    }
                    // Without applyInfo, canApply is false and applyUrl and content are empty, so
                    // a tap shows the dialog with an empty message.
                    canApply = liveHomepageData.recommendLive.applyInfo != null && liveHomepageData.recommendLive.applyInfo.canApply == 1;
                    isAnchor = liveHomepageData.recommendLive.isAnchor == 1;
                    applyUrl = liveHomepageData.recommendLive.applyInfo != null ? liveHomepageData.recommendLive.applyInfo.jumpUrl : "";
                    content = liveHomepageData.recommendLive.applyInfo != null ? liveHomepageData.recommendLive.applyInfo.desc : "";
                    if (liveHomepageData.followedLive.liveInfos != null && liveHomepageData.followedLive.liveInfos.size() > 0) {
                        mAdapter.getHeaders().add(liveHomepageData.followedLive);
                    }
                    List<LiveBaseInfo> datas = liveHomepageData.recommendLive.infos;
                    appendRecommend(datas);
                    // Computed from both lists. showEmpty then adds its header asynchronously
                    // after this notify.
                    boolean hasData = (liveHomepageData.followedLive.liveInfos != null && !liveHomepageData.followedLive.liveInfos.isEmpty()) ||
                            (datas != null && !datas.isEmpty());
                    mAdapter.notifyDataSetChanged();
                    if (!hasData) {
                        showEmpty();
                    }
                }, e -> {
                    // The loading widget is shown even after a pull-to-refresh; the adapter's
                    // existing lists are kept.
                    isLoadedData = true;
                    if (!isShowLoading) {
                        mRefreshLayout.finishRefreshing();
                    }
                    mLoadingLayout.setComicLoading(4, 0, 0);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    private void showEmpty() {
        RepositoryProvider.providerLiveRepo().getRecommendAnchorList()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recommendAnchorList -> {
                    mAdapter.getHeaders().add(RecommendUserWrapper.create(recommendAnchorList));
                    mAdapter.notifyDataSetChanged();
                }, e -> {
                    // On failure an empty wrapper is still added, so an empty-state header appears
                    // either way.
                    mAdapter.getHeaders().add(new RecommendUserWrapper());
                    mAdapter.notifyDataSetChanged();
                    LogUtils.e(e);
                    if (AppUtils.isDebug()) {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Uses the page already advanced by appendRecommend. On failure page stays unchanged, so the
     * next call requests the same page.
     */
    private void loadMore() {
        RepositoryProvider.providerLiveRepo().getRecommendLiveList(page)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveInfo -> {
                    mAdapter.loadMoreComplete();
                    // The footer is removed before appending; appendRecommend adds it back only
                    // when the new page is full.
                    mAdapter.getFooters().remove(mLoadMoreData);
                    appendRecommend(liveInfo.infos);
                    mAdapter.notifyDataSetChanged();
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    /**
     * A page of 20 or more items suggests more exist. For example, 20 items on page 1 set page to
     * 2 and add the footer; 12 items on page 2 disable load more and leave page at 2. A null or
     * empty list leaves contents, the load-more flag and page as they were.
     */
    private void appendRecommend(List<LiveBaseInfo> recommendLive) {
        if (recommendLive != null && recommendLive.size() > 0) {
            mAdapter.getContents().addAll(recommendLive);
            if (recommendLive.size() >= 20) {
                mAdapter.setEnableLoadMore(true);
                mAdapter.getFooters().add(mLoadMoreData);
                page++;
            } else {
                mAdapter.setEnableLoadMore(false);
            }
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Loads with the full-screen loading widget, not the pull indicator.
        refresh(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isLoadedData) {
            prepareFetchData(true);
        }
    }

    /**
     * The accept button reads "go upgrade" and opens TaskActivity; the reject button reads "let me
     * think again". Each button records its own analytics event.
     */
    private void showApplyDialog(String msg) {
        CommandDialog commandDialog = new CommandDialog(getActivity());
        ConfirmCommand command = new ConfirmCommand();
        command.msg = msg;
        command.accept = "去升级";
        command.reject = "我再想想";
        commandDialog.setCommand(command);
        commandDialog.setOnCommandListener(new OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand command) {
                AnalyticsUtil.trackEvent("ryy512");
            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand command) {
                AnalyticsUtil.trackEvent("ryy513");
                TaskActivity.open(getActivity());
            }
        });
        commandDialog.show();
    }

    public void forceRefresh() {
        // Goes through fetchData, so super.fetchData runs before the reload.
        fetchData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only while the fragment is visible to the user and the result comes from the
        // apply page (request 1005); resultCode is not checked.
        if (getUserVisibleHint()) {
            if (requestCode == 1005) {
                fetchData();
            }
        }
    }
}
