package com.evneren.gugu.module.star.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.star.SerialHomeActivity;
import com.evneren.gugu.module.star.SupportClubActivity;
import com.evneren.gugu.module.star.dacall.MovieCallBottomDialog;
import com.evneren.gugu.module.star.dacall.MovieCallSvgaDialog;
import com.evneren.gugu.module.star.dacall.MovieStarCardDialog;
import com.evneren.gugu.module.star.playvideo.PlayRoleVideoActivity;
import com.evneren.gugu.module.star.rank.model.RanksList;
import com.evneren.gugu.module.star.rank.model.RoleUserInfo;
import com.evneren.gugu.module.star.rank.model.RolesList;
import com.evneren.gugu.module.star.rank.model.StarRegimentOne;
import com.evneren.gugu.module.star.rank.model.VoteRankOne;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ClubRankFragment extends BaseFragment implements SerialHomeActivity.ChildFragmentListener, OnClickShowCallListener, OnClickOpenSupportClubListener, OnClickPlayVideoListener, OnClickShowBigCardListener {
    static final String EXTRA_SERIAL_ID = "EXTRA_SERIAL_ID";

    @Nullable
    private String serialId;

    private ChuSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter adapter;
    @Nullable
    private RoleVoteInfo roleVoteInfo;
    private float currentHeaderOffset = 0;

    public static ClubRankFragment newInstance(@NonNull String serialId) {
        ClubRankFragment results = new ClubRankFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SERIAL_ID, serialId);
        results.setArguments(args);
        return results;
    }

    @NonNull
    private String getSerialId() {
        if (TextUtils.isEmpty(serialId) && getArguments() != null) {
            serialId = getArguments().getString(EXTRA_SERIAL_ID);
        }
        if (TextUtils.isEmpty(serialId)) {
            serialId = "0";
        }
        return serialId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> loadData(false));

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars(recyclerView);
            }
        });
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 3;
            }
        });
        adapter = registerRankItems(MultipleTypeRecyclerAdapter.create(view.getContext()))
                .register(new FooterAdapterItem())
                .register(new EmptyAdapterItem().onLoadingAgain(emptyView -> loadData(true)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        accountChangedUtil.checkUserChanged();
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        super.onUserChanged(isLogin);
        loadData(false);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        loadData(true);
    }

    void loadData(boolean showLoading) {
        if (showLoading) {
            EmptyAdapterItem.showLoading(adapter);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
        }
        RepositoryProvider.providerStarRepository().getRoleVoteHomepage(getSerialId())
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(roleVoteInfo -> {
                    EmptyAdapterItem.hideLoading(adapter);
                    refreshLayout.setRefreshing(false);
                    this.roleVoteInfo = roleVoteInfo;
                    changeAdapterData(roleVoteInfo);
                }, e -> {
                    LogUtils.e(e);
                    refreshLayout.setRefreshing(false);
                    if (showLoading) {
                        EmptyAdapterItem.hideLoading(adapter);
                        EmptyAdapterItem.showError(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void changeAdapterData(@NonNull RoleVoteInfo result) {
        adapter.getHeaders().clear();
        adapter.getContents().clear();
        adapter.getFooters().clear();
        adapter.getHeaders().add(result);
        if (!CollectionUtils.isEmpty(result.roles)) {
            adapter.getHeaders().add(new RolesList(result.roles));
        }

        VoteRankOne info = new VoteRankOne();
        if (result.rule != null) {
            info.voteTime = result.rule.voteTime;
        }
        if (!CollectionUtils.isEmpty(result.ranks)) {
            info.rankInfo = result.ranks.get(0);
        }
        adapter.getContents().add(info);
        if (!CollectionUtils.isEmpty(result.ranks) && result.ranks.size() > 1) {
            adapter.getContents().add(new RanksList(result.ranks.subList(1, result.ranks.size())));
            if (result.ranks.size() > 4) {
                adapter.getContents().add(new RanksList(result.ranks.subList(4, result.ranks.size())));
            }
        }

        if (!CollectionUtils.isEmpty(result.supports)) {
            adapter.getContents().add(new StarRegimentOne(result.supports.get(0)));
            if(result.supports.size() > 1) {
                adapter.getContents().addAll(result.supports.subList(1, result.supports.size()));
            }
        }
        adapter.getFooters().add('\u0001');
        adapter.notifyDataSetChanged();
    }

    private void changeRoleCallNum(@NonNull String roleId, int totalNumber) {
        if (roleVoteInfo == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(roleVoteInfo.ranks)) {
            for (RoleVoteInfo.RankInfo rank : roleVoteInfo.ranks) {
                if (TextUtils.equals(rank.roleId, roleId)) {
                    rank.totalNumber = totalNumber;
                }
            }
        }
        if (!CollectionUtils.isEmpty(roleVoteInfo.supports)) {
            for (RoleVoteInfo.SupportInfo support : roleVoteInfo.supports) {
                if (TextUtils.equals(support.roleId, roleId)) {
                    support.totalNumber = totalNumber;
                }
            }
        }
    }

    void changeRoleCallNumIncrement(@NonNull String roleId, int incrementNum) {
        if (roleVoteInfo == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(roleVoteInfo.ranks)) {
            for (RoleVoteInfo.RankInfo rank : roleVoteInfo.ranks) {
                if (TextUtils.equals(rank.roleId, roleId)) {
                    rank.totalNumber = rank.totalNumber + incrementNum;
                }
            }
        }
        if (!CollectionUtils.isEmpty(roleVoteInfo.supports)) {
            for (RoleVoteInfo.SupportInfo support : roleVoteInfo.supports) {
                if (TextUtils.equals(support.roleId, roleId)) {
                    support.totalNumber = support.totalNumber + incrementNum;
                }
            }
        }
    }

    private void updateHeaderBars(RecyclerView recyclerView) {
        View firstItem = recyclerView.getLayoutManager().findViewByPosition(0);
        if (firstItem == null) {
            updateHeaderView(1);
        } else {
            int distance = DisplayUtils.dp2px(495);
            float ratio = (float) Math.abs(firstItem.getTop()) / (distance * 1.0f);
            updateHeaderView(Math.min(1, ratio));
        }
    }

    private void updateHeaderView(float ratio) {
        if (getActivity() instanceof SerialHomeActivity) {
            this.currentHeaderOffset = ratio;
            ((SerialHomeActivity) getActivity()).updateTitleBar(ratio);
        }
    }

    @Override
    public float getCurrentHeaderOffset() {
        return currentHeaderOffset;
    }

    @Override
    public void onClickPlayVideo(@NonNull String videoUrl) {
        AnalyticsUtil.trackEvent("oxqh18");
        PlayRoleVideoActivity.open(new ContextProxy(this), videoUrl);
    }

    /** The rank rows; the men's team page has its own. */
    MultipleTypeRecyclerAdapter registerRankItems(MultipleTypeRecyclerAdapter adapter) {
        return adapter
                .register(new HeaderAdapterItem())
                .register(new IdolAdapterItem(this, this))
                .register(new VoteAdapterItem(this, this, this))
                .register(new VoteOtherAdapterItem(this, this, this))
                .register(new StarRegimentAdapterItem(this))
                .register(new StarRegimentOtherAdapterItem(this));
    }

    @Override
    public void onClickShowBigCard(@NonNull RoleUserInfo info) {
        AnalyticsUtil.trackEvent("oxqh14");
        if (TPUtil.isFastClick500()){
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        new MovieStarCardDialog.Builder(activity, info.bigRoleImageUrl, info.roleId, info.introduceVideoUrl, info.hasFreeCall == 1, info.status).setSuccessCall(incrementNum -> {
            changeRoleCallNumIncrement(info.roleId, incrementNum);
            loadData(false);
        }).build();
    }

    @Override
    public void onClickOpenSupportClub(@NonNull String roleId) {
        AnalyticsUtil.trackEvent("oxqh21");
        if (TPUtil.isFastClick500()){
            return;
        }
        SupportClubActivity.open(this, roleId);
    }

    @Override
    public void onClickShowCall(@NonNull String roleId, @NonNull String roleName, boolean isFree) {
        AnalyticsUtil.trackEvent("oxqh19");
        if (TPUtil.isFastClick500()){
            return;
        }
        if (!SettingsManagement.isLogin()) {
            if (getActivity() != null) {
                WelcomeActivity.openWelcome(getActivity(), false);
            } else {
                ToastUtils.show("请先登录");
            }
            return;
        }
        if (isFree) {
            RepositoryProvider.providerStarRepository().freeVote(roleId)
                    .compose(upstream -> {
                        if (getActivity() instanceof BaseActivity) {
                            return upstream.compose(((BaseActivity) getActivity()).bindLoadingAndLife(null, false));
                        }
                        return upstream.compose(RxUtil.bindToLifecycle(ClubRankFragment.this));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> {
                        AnalyticsUtil.trackEvent("oxqh20");
                        MovieCallSvgaDialog dialog = new MovieCallSvgaDialog.Builder(getContext(), info.img, roleId).create();
                        dialog.show();

                        dialog.setOnDismissListener(dismissedDialog -> MovieCallBottomDialog.setView(getFragmentManager(), roleId)
                                .setSuccessCall(incrementNum -> {
                                    AnalyticsUtil.trackEvent("oxqh20");
                                    changeRoleCallNumIncrement(roleId, incrementNum);
                                    loadData(false);
                                }));
                        changeRoleCallNumIncrement(roleId, 1);
                        loadData(false);
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    });
        } else {
            MovieCallBottomDialog.setView(getFragmentManager(), roleId)
                    .setSuccessCall(incrementNum -> {
                        AnalyticsUtil.trackEvent("oxqh20");
                        changeRoleCallNumIncrement(roleId, incrementNum);
                        loadData(false);
                    });
        }
    }

    @Override
    public void showShareDialog() {
        if (TPUtil.isFastClick500()) {
            return;
        }

        if (!SettingsManagement.isLogin()) {
            if (getActivity() != null) {
                WelcomeActivity.openWelcome(getActivity(), false);
            } else {
                ToastUtils.show("请先登录");
            }
            return;
        }

        if (roleVoteInfo == null || roleVoteInfo.rule == null || TextUtils.isEmpty(roleVoteInfo.curUserToken)) {
            ToastUtils.show("网络有点问题，稍后再试试~");
            return;
        }
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setShareModel(ShareUtil.ShareModel.createStarRankShareModel(roleVoteInfo.curUserToken, roleVoteInfo.groupId, roleVoteInfo.rule.titleImageUrl));
        shareDialog.setAnalyticsProcessor(new ShareDialog.AnalyticsProcessor() {
            @Override
            public void onClickSharePlatform(String platformName) {
                AnalyticsUtil.trackEvent("oxqh13", "偶像榜版块_点击分享", platformName);
            }
        });
        shareDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SupportClubActivity.onHandleActivityResult(requestCode, resultCode, data, result -> {
            changeRoleCallNum(String.valueOf(result.roleId), result.supportNum);
            loadData(false);
        });
    }
}
