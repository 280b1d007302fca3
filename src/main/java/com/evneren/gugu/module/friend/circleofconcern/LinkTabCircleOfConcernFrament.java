/*
 * Shows the feed of followed users' activity in a pull-to-refresh list, driven by
 * LinkTabCircleOfConcernPresenter, which loads pages and hands them back through the View
 * callbacks below. onViewCreated registers one adapter item per row data type and wires
 * pull-to-refresh and load-more to the presenter. It then starts the first load, but only for a
 * logged-in user. One shared MissTrends object is put back as the first row on every reset, and
 * the unread-message and missed-user callbacks change it in place. Follow and unfollow taps go to
 * the presenter, which calls notifyUserFollowStateChange on success to patch the matching
 * recommended-user rows.
 */
package com.evneren.gugu.module.friend.circleofconcern;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.ConcernUserMessage;
import com.evneren.gugu.data.model.subscribed.MissTrends;
import com.evneren.gugu.module.friend.LinkFragment;
import com.evneren.gugu.module.friend.circleofconcern.adapter.ChangeRefreshAdapterItem;
import com.evneren.gugu.module.friend.circleofconcern.adapter.CircleOfConcernAdapterItemGroup;
import com.evneren.gugu.module.friend.circleofconcern.adapter.ConcernHeaderLiveAdapterItem;
import com.evneren.gugu.module.friend.circleofconcern.adapter.MissTrendsAdapterItem;
import com.evneren.gugu.module.friend.circleofconcern.adapter.OnActionListener;
import com.evneren.gugu.module.friend.circleofconcern.adapter.RecommendUserAdapterItem;
import com.evneren.gugu.module.friend.circleofconcern.adapter.RecommendUserListAdapterItem;
import com.evneren.gugu.module.subscribe.data.ChangeRefresh;
import com.evneren.gugu.module.subscribe.data.RecommendUser;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

public class LinkTabCircleOfConcernFrament extends MvpFragment<LinkTabCircleOfConcernPresenter> implements LinkTabCircleOfConcernPresenter.View, OnActionListener, HomeActivity.OnTabChangeListener {
    /**
     * Header object shared across refreshes: resetData always inserts it at index 0, so
     * refreshUnreadMessage and refreshMissTrendsUserList change its fields and redraw row 0
     * instead of rebuilding the list.
     */
    private final MissTrends missTrends = new MissTrends();
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter adapterContent;

    public static LinkTabCircleOfConcernFrament newInstance() {
        return new LinkTabCircleOfConcernFrament();
    }

    @NonNull
    @Override
    protected LinkTabCircleOfConcernPresenter createPresenter() {
        return new LinkTabCircleOfConcernPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_link_tab_circleofconcern, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh_layout);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // The presenter's rows are a mixed List<Object>, and the adapter picks a registered item
        // by each row's data type, so every type the presenter emits needs a registration here.
        adapterContent = MultipleTypeRecyclerAdapter.create(view.getContext());
        //注册对应数据类型的ItemAdapter
        adapterContent
                .register(new MissTrendsAdapterItem())
                .register(new CircleOfConcernAdapterItemGroup((BaseActivity) getActivity(), adapterContent))
                .register(new RecommendUserAdapterItem(this))
                .register(new RecommendUserListAdapterItem(adapterContent))
                .register(new ChangeRefreshAdapterItem() {
                    @Override
                    protected void onItemClick(@NonNull ChangeRefresh data, int position) {
                        // Tapping the change-refresh footer scrolls back to the top and starts the
                        // refresh animation through setRefreshing(true).
                        setRefreshing(true);
                    }
                }).register(new ConcernHeaderLiveAdapterItem());
        rvContent.setAdapter(adapterContent);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads page 1, and when this fragment is hosted inside a LinkFragment it
                // also asks the parent to refresh its user info.
                getPresenter().refresh();
                Fragment fragment = getParentFragment();
                if(fragment instanceof LinkFragment) {
                    ((LinkFragment) fragment).refreshUserInfo();
                }
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {

            @Override
            public void onLodeMore() {
                getPresenter().loadMore();
            }
        });
        // Placeholder for the loading, empty and error states. Its height is the screen height
        // minus 100dp so it fills the visible area; for example, if dp2px(100) gives 300 px on a
        // 1920 px screen, the row is 1620 px tall. Its retry tap reloads from page 1.
        adapterContent.register(new EmptyAdapterItem(){
            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull EmptyHolderData data, int position) {
                super.convert(helper, data, position);
                helper.itemView.getLayoutParams().height = DisplayUtils.getHeightPixels() - DisplayUtils.dp2px(100.0F);
            }
        }.onLoadingAgain(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().refresh();
            }
        }));
        refreshLayout.setEnableRefresh(true);
        // Load-more starts off and stays off until the presenter turns it on through
        // setEnableLoadMore.
        refreshLayout.setEnableLoadmore(false);
        refresh();
    }
    public void refresh() {
        // Does nothing when logged out, so no feed request is made without an account.
        if(!SettingsManagement.isLogin()){
            return;
        }
        getPresenter().refresh();
    }
    /**
     * Last tab index reported by HomeActivity. It is -1 until the first callback, so the first
     * real index always counts as a change.
     */
    private int mCurrentTabByHomeAct = -1;
    @Override
    public void onTabChanged(int currentTab) {
        if(mCurrentTabByHomeAct != currentTab){
            // The account check runs only when the home screen switches to tab 2 from another tab;
            // repeated reports of the same tab skip it.
            if(currentTab == 2 && accountChangedUtil != null){
                accountChangedUtil.checkUserChanged();
            }
        }
        mCurrentTabByHomeAct = currentTab;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again re-checks the account, and onUserChanged reloads the list if the
        // account changed.
        if(!hidden && accountChangedUtil != null){
            accountChangedUtil.checkUserChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same account re-check on every resume.
        if(accountChangedUtil != null){
            accountChangedUtil.checkUserChanged();
        }
    }

    @Override
    public void onUserChanged(boolean isChanged) {
        super.onUserChanged(isChanged);
        // Reloads from page 1 only when the check reports a different login state; an unchanged
        // account keeps the current rows.
        if(isChanged){
            //登录状态改变
            getPresenter().refresh();
        }
    }

    @Override
    public void refreshUnreadMessage(@Nullable ConcernUserMessage message) {
        // Updates the shared header in place, so a later resetData keeps the newest message.
        missTrends.message = message;
        adapterContent.notifyItemChanged(0);
    }

    @Override
    public void refreshMissTrendsUserList(@Nullable List<ConcernUserMessage> users) {
        missTrends.users = users;
        adapterContent.notifyItemChanged(0);
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        refreshLayout.setEnableLoadmore(enable);
    }

    @Override
    public void setLoadingDialog(boolean loading) {
        // The adapter's placeholder switches between loading and normal, then a full redraw shows
        // it.
        if(loading) {
            EmptyAdapterItem.showLoading(adapterContent);
        } else {
            EmptyAdapterItem.hideLoading(adapterContent);
        }
        adapterContent.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            rvContent.scrollToPosition(0);
            refreshLayout.startRefresh();
        } else {
            refreshLayout.finishRefreshing();
        }
    }

    @Override
    public void setLoadingMore(boolean isLoadingMore) {
        // Only the end of a load-more is acted on; a true value changes nothing here.
        if (!isLoadingMore) {
            refreshLayout.finishLoadmore();
        }
    }

    @Override
    public void showRefreshNoData() {
        EmptyAdapterItem.showEmpty(adapterContent);
        adapterContent.notifyDataSetChanged();
    }

    @Override
    public void showRefreshError(String msg) {
        toast(msg);
        EmptyAdapterItem.showError(adapterContent);
        adapterContent.notifyDataSetChanged();
    }

    @Override
    public void showLoadMoreNoData() {
    }

    @Override
    public void showLoadMoreError(String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void resetData(List<Object> list) {
        this.adapterContent.getContents().clear();
        this.adapterContent.getContents().add(missTrends);
        this.adapterContent.getContents().addAll(list);
        this.adapterContent.notifyDataSetChanged();
    }

    @Override
    public void appendData(List<Object> list) {
        this.adapterContent.getContents().addAll(list);
        this.adapterContent.notifyDataSetChanged();
    }


    @Override
    public void notifyUserFollowStateChange(final String userId, final boolean isFollowed) {
        if(!adapterContent.getContents().isEmpty()){
            for (int i = 0; i < adapterContent.getContents().size(); i++) {
                Object obj = adapterContent.getContents().get(i);
                if(obj instanceof RecommendUser){
                    RecommendUser item = (RecommendUser) obj;
                    if(item.users == null) continue;
                    for (UserInfo userInfo : item.users) {
                        if(userInfo == null) continue;
                        if(TextUtils.equals(userId, userInfo.id)){
                            userInfo.hasFollow = isFollowed ? 1 : 0;
                            adapterContent.notifyItemChanged(i);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onUserAvatarClick(View view, UserInfo userInfo) {
        AnotherNewActivity.open(getContextProxy(), userInfo.id, 2);
    }

    @Override
    public void onUserFollowClick(View view, UserInfo userInfo) {
        getPresenter().onUserFollowClick(userInfo);
    }

    @Override
    public void onUserUnFollowClick(View view, UserInfo userInfo) {
        getPresenter().onUserUnFollowClick(userInfo);
    }

    @Nullable
    @Override
    public String getPageName() {
        return "4gz";
    }
}
