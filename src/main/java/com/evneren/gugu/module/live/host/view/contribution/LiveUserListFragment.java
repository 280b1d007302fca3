/*
 * Shows the visitor list of a live room as a paged, pull-to-refresh RecyclerView inside
 * LiveContributionListDialog. The fragment shares a LiveContributionViewModel with that parent
 * dialog: it reads the room id from it and posts row clicks and fans-club clicks back through its
 * LiveData. loadData does all the paging: a refresh resets page to 1 and replaces the list, while
 * load-more appends rows, and page only advances when a page of 20 or more users arrives. One
 * LoadMoreHolderData footer and one EmptyHolderData header are reused, so they can be found and
 * removed by identity.
 */
package com.evneren.gugu.module.live.host.view.contribution;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveUser;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.contribution.model.LiveContributionViewModel;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveAgeView;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveFansLevelView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LiveUserListFragment extends BaseFragment {
    /**
     * Next page number to request. It is set to 1 on each refresh and incremented only after a
     * full page arrives.
     */
    private int page;
    private LoadMoreHolderData mLoadmoreData = new LoadMoreHolderData();
    private EmptyHolderData mEmptyData = new EmptyHolderData();
    private LiveContributionViewModel mViewModel;
    private ChuManRefreshLayout mRefreshLayout;
    private MultipleTypeRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_user_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        mEmptyData.setBackgroundColor(R.color.color_ffffff);
        Fragment parentFragment = getParentFragment();
        if (null != parentFragment && parentFragment instanceof LiveContributionListDialog) {
            // Scoping the ViewModel to the parent fragment gives this fragment the same instance
            // the dialog and its other children get. With any other parent, mViewModel stays null,
            // clicks are ignored and getLiveId falls back to "-1".
            mViewModel = ViewModelProviders.of(parentFragment).get(LiveContributionViewModel.class);
        }
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color
                .color_f2f2f2));
        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity())
                .register(new LoadMoreAdapterItem())
                .register(new EmptyAdapterItem())
                .register(new AdapterItem<LiveUser>() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull final LiveUser
                            liveUser, int i) {
                        UserAvatar userAvatar = helper.getView(R.id.avatar);
                        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(liveUser.avatar, 40, 40));
                        userAvatar.setIdentity(liveUser.identityLevel);
                        userAvatar.setVip(liveUser.isVip == 1);
                        helper.setText(R.id.tv_name, liveUser.nickname);
                        LiveAgeView liveAgeView = helper.getView(R.id.v_age);
                        liveAgeView.setData(liveUser.sex, liveUser.age);
                        LiveFansLevelView fansLevelView = helper.getView(R.id.v_fans_level);
                        fansLevelView.setData(liveUser.fanLevel, liveUser.fanName);
                        // isAnchor is set in this file only on the first user of a refreshed list,
                        // so only that row shows the fans-club button and the anchor label.
                        if (liveUser.isAnchor) {
                            helper.setVisible(R.id.tv_btn_fans_club, true);
                            helper.setVisible(R.id.anchor_label, true);
                            helper.setOnClickListener(R.id.tv_btn_fans_club, v -> {
                                if (null != mViewModel) {
                                    // 点击观众列表上方的我也要加入粉丝团
                                    AnalyticsUtil.trackEvent("ryy484");
                                    // postValue delivers the event to the shared ViewModel's
                                    // observers on the main thread, and the dialog is dismissed
                                    // right after posting.
                                    mViewModel.getFansClickObserver().postValue(true);
                                    // 关闭弹窗
                                    if (getParentFragment() instanceof LiveContributionListDialog) {
                                        ((LiveContributionListDialog) getParentFragment()).dismiss();
                                    }
                                }
                            });
                        } else {
                            // Both views are hidden explicitly because row views are recycled and
                            // may still show them from an anchor row.
                            helper.setVisible(R.id.tv_btn_fans_club, false);
                            helper.setVisible(R.id.anchor_label, false);
                        }
                        helper.itemView.setOnClickListener(v -> {
                            if (null != mViewModel) {
                                // Passes the clicked user's id to whoever observes the shared
                                // ViewModel.
                                mViewModel.getItemClickObserver().postValue(liveUser.userId);
                            }
                        });
                    }

                    @Override
                    protected int getLayoutResId(@NonNull LiveUser liveUser) {
                        return R.layout.item_live_visitor_user;
                    }
                });
        // Reaching the end of the list requests the next page, using the current page value.
        mAdapter.setOnLoadMoreListener(() -> loadData(true));
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads from page 1 and replaces the contents.
        mRefreshLayout.setRefreshListener(() -> loadData(false));
    }


    @Override
    protected void fetchData() {
        super.fetchData();
        // The loading state is shown as a header item. A successful first page clears all headers
        // and so removes it, while a failed load leaves it in place.
        showComicLoading();
        loadData(false);
    }

    private void loadData(boolean isLoadMore) {
        if (!isLoadMore) {
            // 重置页码
            page = 1;
        }
        // Both the result handler and the error handler run on the main thread, and
        // bindToLifecycle ties the request to this fragment's lifecycle.
        RepositoryProvider.providerLiveRepo().getLiveVisitorList(getLiveId(), page)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveUsers -> {
                    // 结束刷新
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.finishRefreshing();
                    }
                    if (!isLoadMore) {
                        // Headers, contents and footers are all emptied so that only the new first
                        // page is shown, without the loading header or an old footer.
                        mAdapter.getHeaders().clear();
                        mAdapter.getContents().clear();
                        mAdapter.getFooters().clear();
                        // 第一条默认使用主播的数据
                        if (liveUsers != null && !liveUsers.isEmpty()) {
                            liveUsers.get(0).isAnchor = true;
                        }
                    } else {
                        // 隐藏上拉加载提示
                        if (mAdapter.getFooters().contains(mLoadmoreData)) {
                            // The footer is removed before appending, so that if it is added back
                            // below it sits after the new rows.
                            mAdapter.getFooters().remove(mLoadmoreData);
                        }
                        mAdapter.loadMoreComplete();
                    }
                    if (liveUsers == null || liveUsers.size() <= 0) {
                        // 服务器请求为空(没有更多数据了)
                    } else {
                        mAdapter.getContents().addAll(liveUsers);
                        //判断请求的数据是否小于接口数量  判定是否加载更多
                        if (liveUsers.size() >= 20) {
                            page++;
                            mAdapter.setEnableLoadMore(true);
                            mAdapter.getFooters().add(mLoadmoreData);
                        } else {
                            // 禁用上拉加载功能
                            mAdapter.setEnableLoadMore(false);
                        }
                    }
                    // This also runs for empty results, so a refresh that returns nothing shows an
                    // empty list.
                    notifyDataChanged();
                }, throwable -> {
                    // 结束刷新
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.finishRefreshing();
                    }
                    // 结束上拉加载
                    mAdapter.loadMoreComplete();
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    public String getLiveId() {
        // Falls back to "-1" when onViewCreated found no ViewModel.
        return null == mViewModel ? "-1" : mViewModel.liveId;
    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private void showComicLoading() {
        mEmptyData.setState(0);
        mAdapter.getHeaders().add(mEmptyData);
        mAdapter.notifyDataSetChanged();
    }
}
