/*
 * Shows a paged contribution ranking for one live room, switchable between real-time, weekly and
 * total lists by three tab views. When hosted in LiveContributionListDialog it takes the live id
 * and anchor flag from the parent's shared view model, and it reports avatar-row and "get rank"
 * clicks back through that model's LiveData. fetchData and every tab switch put a placeholder
 * header in state 0 and run a refresh. Pull-to-refresh also refreshes, and scroll-to-end loads
 * more. loadData picks the endpoint from the current type, rebuilds the adapter's header, content
 * and footer sections, and advances the page counter. A tab generation counter makes results from
 * a tab left before they arrived be ignored.
 */
package com.evneren.gugu.module.live.host.view.contribution;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveContributionInfo;
import com.evneren.gugu.data.model.live.LiveContributionInfoWrapper;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.host.view.contribution.model.LiveContributionViewModel;
import com.evneren.gugu.module.live.host.view.contribution.widget.ContributionRefreshHeaderView;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveAgeView;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveFansLevelView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * <p>直播间贡献榜列表</p>
 */

public class LiveContributionListFragment extends BaseFragment implements View.OnClickListener {

    private ChuManRefreshLayout mRefreshLayout;
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * Both holder objects are reused for the life of the fragment and are only added to or removed
     * from the adapter's header and footer sections. Their state is changed in place.
     */
    private LoadMoreHolderData mLoadMoreData = new LoadMoreHolderData();
    private EmptyHolderData mEmptyData = new EmptyHolderData();
    private ContributionRefreshHeaderView mRefreshHeaderView;
    /**
     * Next page number to request. Every refresh resets it to 1, and each response that contains
     * items adds 1. An empty response leaves it unchanged.
     */
    private int page;
    /**
     * Incremented on each tab click. loadData captures it per request, and a response whose
     * captured value differs is dropped.
     */
    private int mTabGeneration;

    private static final int TYPE_NOW   = 1;
    private static final int TYPE_WEEK  = 2;
    private static final int TYPE_TOTAL = 3;

    /**
     * Chooses the repository call in loadDataByType. It starts on the real-time list, matching the
     * tab highlighted in onViewCreated.
     */
    private int type                    = TYPE_NOW;

    private LinearLayout mTabContainer;
    private TextView mTabNow;
    private TextView mTabWeek;
    private TextView mTabTotal;
    /**
     * Copied from the view model. When true, the "my contribution" bar is hidden and
     * refreshMyContribution is never called.
     */
    private boolean isAnchor;

    private LiveContributionViewModel mViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_contribution_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyData.setBackgroundColor(R.color.color_ffffff);

        // Only set when hosted in the dialog. Otherwise mViewModel stays null, getLiveId returns
        // "-1", isAnchor stays false, and the row and button clicks do nothing.
        Fragment fragment = getParentFragment();
        if (fragment instanceof LiveContributionListDialog) {
            mViewModel = ViewModelProviders.of(fragment).get(LiveContributionViewModel.class);
            isAnchor = mViewModel.isAnchor;
        }

        RecyclerView rvList = view.findViewById(R.id.rv_content);
        rvList.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity())
                .register(new LoadMoreAdapterItem())
                .register(new EmptyAdapterItem())
                .register(new AdapterItem<LiveContributionInfo>() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull LiveContributionInfo item, int position) {
                        //头像
                        UserAvatar userAvatar = (UserAvatar) helper.getView(R.id.avatar);
                        // Requests a 55×55 variant of the avatar from the image host; the bottom
                        // bar uses 40×40.
                        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(item.user.avatar, 55, 55));
                        userAvatar.setIdentity(item.user.identityLevel);
                        userAvatar.setVip(item.isVip == 1);
                        //贡献值
                        helper.setText(R.id.tv_contribution, LiveNumberFormatter.formatW(item.gemsCount));
                        helper.setText(R.id.tv_name, item.user.nickname);
                        LiveAgeView ageView = (LiveAgeView) helper.getView(R.id.v_age);
                        ageView.setData(item.user.sex, item.user.age);
                        LiveFansLevelView fansLevelView = (LiveFansLevelView) helper.getView(R.id.v_fans_level);
                        fansLevelView.setData(item.fansInfo);
                        // Ranks above 3 show the number as text, for example rank 7 shows "7".
                        // Ranks 1 to 3 hide the text and show the matching medal drawable instead.
                        if (item.rank > 3) {
                            //显示数字
                            helper.setVisible(R.id.iv_rank_label, false);
                            helper.setVisible(R.id.tv_rank, true);
                            helper.setText(R.id.tv_rank, String.valueOf(item.rank));
                        } else {
                            // 前3名
                            helper.setVisible(R.id.iv_rank_label, true);
                            helper.setVisible(R.id.tv_rank, false);
                            switch (item.rank) {
                                case 1:
                                    helper.setImageResource(R.id.iv_rank_label, R.drawable.icon_no1);
                                    break;
                                case 2:
                                    helper.setImageResource(R.id.iv_rank_label, R.drawable.icon_no2);
                                    break;
                                case 3:
                                    helper.setImageResource(R.id.iv_rank_label, R.drawable.icon_no3);
                                    break;
                            }

                        }

                        // Posts the row's user id. The dialog's observer logs the event and opens
                        // the info card; the dialog stays open.
                        helper.itemView.setOnClickListener(view -> {
                            if (mViewModel != null) {
                                mViewModel.getItemClickObserver().postValue(item.user.userId);
                            }
                        });

                    }

                    @Override
                    protected int getLayoutResId(@NonNull LiveContributionInfo item) {
                        return R.layout.item_live_contribution_user;
                    }
                });
        // Appends the next page using the current page value, without resetting it.
        mAdapter.setOnLoadMoreListener(() -> {
            loadData(false);
        });
        rvList.setAdapter(mAdapter);

        mTabContainer = view.findViewById(R.id.tab_container);
        mTabNow = view.findViewById(R.id.tab_now);
        mTabWeek = view.findViewById(R.id.tab_week);
        mTabTotal = view.findViewById(R.id.tab_total);
        mTabNow.setOnClickListener(this);
        mTabWeek.setOnClickListener(this);
        mTabTotal.setOnClickListener(this);

        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshListener(() -> {
            loadData(true);
        });
        //头部刷新
        mRefreshHeaderView = new ContributionRefreshHeaderView(getContext());
        mRefreshLayout.setHeaderView(mRefreshHeaderView);

        View myContribution = view.findViewById(R.id.my_contribution);
        if (isAnchor) {
            myContribution.setVisibility(View.GONE);
        } else {
            myContribution.setVisibility(View.VISIBLE);
        }

        AnalyticsUtil.trackEvent("ryy500");
        // Only highlights the real-time tab. The first request comes from fetchData, and the
        // real-time event was just logged above.
        updateTabState(mTabNow);
    }

    @Override
    protected void fetchData() {
        // Puts the placeholder in as the only header before the first refresh. The refresh's
        // success path clears it again.
        super.fetchData();
        //初始加载
        mEmptyData.setState(0);
        mAdapter.getHeaders().add(mEmptyData);
        mAdapter.notifyDataSetChanged();
        loadData(true);
    }

    /**
     * 加载数据
     *
     * @param isRefresh 下拉刷新还是加载更多
     */
    private void loadData(boolean isRefresh) {
        // Load-more calls keep page as left by the last non-empty response.
        if (isRefresh) {
            page = 1;
        }
        // For example, a real-time request is sent with generation 0, and the user then taps
        // "week" (generation 1). When the real-time reply arrives, 0 ≠ 1, so it neither touches
        // the list nor ends the refresh.
        final int requestGeneration = mTabGeneration;
        loadDataByType()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                    if (requestGeneration != mTabGeneration) {
                        return;
                    }
                    //当前用户贡献
                    if (wrapper.myInfo != null
                            && !TextUtils.isEmpty(wrapper.myInfo.user.userId) && !isAnchor) {
                        refreshMyContribution(wrapper.myInfo);
                    }

                    List<LiveContributionInfo> list = wrapper.infos;
                    //刷新结束
                    mRefreshLayout.finishRefreshing();
                    if (!isRefresh) {
                        // On load-more the old footer is removed first, so it is re-added below
                        // only if this page is full again.
                        if (mAdapter.getFooters().contains(mLoadMoreData)) {
                            mAdapter.getFooters().remove(mLoadMoreData);
                        }
                        mAdapter.loadMoreComplete();
                    } else {
                        // A refresh wipes all three sections, including the loading placeholder,
                        // before the new page is added.
                        mAdapter.getHeaders().clear();
                        mAdapter.getContents().clear();
                        mAdapter.getFooters().clear();
                    }
                    //添加数据
                    if (list != null && list.size() > 0) {
                        mAdapter.getContents().addAll(list);
                        // A page of 20 or more items is treated as full, so a footer is shown and
                        // more loading stays on. For example, 20 items enables load-more, while 13
                        // items ends the list.
                        if (list.size() >= 20) {
                            mAdapter.getFooters().add(mLoadMoreData);
                            mAdapter.setEnableLoadMore(true);
                        } else {
                            mAdapter.setEnableLoadMore(false);
                        }
                        page++;
                    } else {
                        mAdapter.setEnableLoadMore(false);
                        //初次刷新 无数据
                        if (isRefresh && mAdapter.getHeaders().isEmpty()) {
                            mEmptyData.setState(2);
                            mEmptyData.setMessage(ResourcesUtils.getString(R.string.live_contribution_empty));
                            mAdapter.getHeaders().add(mEmptyData);
                        }
                    }

                    notifyDataChanged();
                }, throwable -> {
                    // Stale failures are ignored the same way as stale successes. Current failures
                    // keep the list as it was, including a state-0 placeholder on first load, and
                    // only report the error.
                    if (requestGeneration != mTabGeneration) {
                        return;
                    }
                    //刷新结束
                    mRefreshLayout.finishRefreshing();
                    mAdapter.loadMoreComplete();
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * 当前用户贡献
     */
    private void refreshMyContribution(LiveContributionInfo myInfo) {
        // Runs from an asynchronous callback, so the view may already be gone.
        if (getView() == null) {
            return;
        }
        View root = getView();
        UserAvatar myAvatar = root.findViewById(R.id.my_avatar);
        myAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(myInfo.user.avatar, 40, 40));
        myAvatar.setIdentity(myInfo.user.identityLevel);
        myAvatar.setVip(myInfo.isVip == 1);
        TextView tvMyRank = root.findViewById(R.id.tv_my_rank);
        // Zero or negative ranks count as "not ranked". The same test below picks the button
        // label.
        if (myInfo.rank <= 0) {
            tvMyRank.setText(ResourcesUtils.getString(R.string.live_contribution_no_rank));
        } else {
            tvMyRank.setText(String.valueOf(myInfo.rank));
        }
        TextView tvMyName = root.findViewById(R.id.tv_my_name);
        tvMyName.setText(myInfo.user.nickname);

        LiveAgeView ageView = root.findViewById(R.id.v_my_age);
        ageView.setData(myInfo.user.sex, myInfo.user.age);

        LiveFansLevelView fansLevelView = root.findViewById(R.id.v_my_fans_level);
        fansLevelView.setData(myInfo.fansInfo);

        //贡献总额蛋石
        TextView tvMyContribution = root.findViewById(R.id.tv_my_contribution);
        // The amount is hidden when it is zero or less, rather than showing a formatted zero.
        if (myInfo.gemsCount > 0) {
            tvMyContribution.setVisibility(View.VISIBLE);
            tvMyContribution.setText(LiveNumberFormatter.formatW(myInfo.gemsCount));
        } else {
            tvMyContribution.setVisibility(View.GONE);
        }
        TextView tvBtnGetRank = root.findViewById(R.id.tv_btn_get_rank);
        // Re-registered on every refresh, replacing the previous listener. The fast-click check
        // drops taps within 500 ms, and the posted value makes the dialog open gifts and close.
        tvBtnGetRank.setOnClickListener(v -> {
            if (!TPUtil.isFastClick500()) {
                if (mViewModel != null) {
                    //关闭本页面,跳到礼物列表
                    mViewModel.getEmptyClickObserver().postValue(true);
                }
            }
        });
        if (myInfo.rank <= 0) {
            //暂无排名
            tvBtnGetRank.setText(ResourcesUtils.getString(R.string.live_contribution_gift_btn_1));
        } else {
            tvBtnGetRank.setText(ResourcesUtils.getString(R.string.live_contribution_gift_btn_2));
        }
    }


    /**
     * Any type other than week or total, including the initial TYPE_NOW, goes to the real-time
     * endpoint. Every branch sends the current page and live id.
     */
    private Observable<LiveContributionInfoWrapper> loadDataByType() {
        switch (type) {
            case TYPE_WEEK:
                return RepositoryProvider.providerLiveRepo().getWeekContributionList(getLiveId(), page);
            case TYPE_TOTAL:
                return RepositoryProvider.providerLiveRepo().getTotalContributionList(getLiveId(), page);
            default:
                return RepositoryProvider.providerLiveRepo().getContributionList(getLiveId(), page);
        }
    }

    public String getLiveId() {
        // Returns "-1" when not hosted in the dialog, so requests still carry an id.
        return mViewModel != null ? mViewModel.liveId : "-1";
    }


    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * tab 选中
     *
     * @param newTab
     */
    private void updateTabState(View newTab) {
        // Matches views by id, so every child of the tab container needs a distinct id. The match
        // gets the selected state and rounded background; all others are cleared.
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            View view = mTabContainer.getChildAt(i);
            if (newTab.getId() == view.getId()) {
                view.setSelected(true);
                view.setBackgroundResource(R.drawable.bg_f2f2f2_corner_16);
            } else {
                view.setSelected(false);
                view.setBackgroundResource(R.color.trans);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // A tap on an already selected tab still runs the full reset and reload below.
        updateTabState(v);
        switch (v.getId()) {
            case R.id.tab_now:
                //实时榜
                AnalyticsUtil.trackEvent("ryy500");
                mRefreshHeaderView.setText(ResourcesUtils.getString(R.string.live_contribution_refresh));
                type = TYPE_NOW;
                break;
            case R.id.tab_week:
                //本周榜
                AnalyticsUtil.trackEvent("ryy501");
                mRefreshHeaderView.setText(ResourcesUtils.getString(R.string.live_contribution_refresh_week));
                type = TYPE_WEEK;
                break;
            case R.id.tab_total:
                //总榜
                AnalyticsUtil.trackEvent("ryy502");
                mRefreshHeaderView.setText(ResourcesUtils.getString(R.string.live_contribution_refresh_month));
                type = TYPE_TOTAL;
                break;
        }
        //切换刷新
        mTabGeneration++;
        mAdapter.getHeaders().clear();
        mAdapter.getFooters().clear();
        mAdapter.getContents().clear();
        mAdapter.setEnableLoadMore(false);
        mEmptyData.setState(0);
        mAdapter.getHeaders().add(mEmptyData);
        mAdapter.notifyDataSetChanged();

        loadData(true);
    }
}
