/*
 * Shows one of two comic-club recruitment lists, chosen by the "index" argument, and lets the user
 * join, open or invite from each entry. The list API is built in initView, first loaded in
 * onActivityCreated, and reloaded on pull-to-refresh or on a type-1 CommonEvent. Its callbacks
 * replace or extend the adapter contents and append a load-more sentinel after a full page.
 * Scrolling onto that sentinel calls onLoadMore, which pages on from the last recruit id shown.
 * EventBus is registered when the view is first built and unregistered in onDestroy, so invite
 * events can mark a user as invited in place.
 */
package com.evneren.gugu.modules.club.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cooperation.home.data.InviteEvent;
import com.evneren.gugu.modules.club.adapter.ClubRecruitActionListener;
import com.evneren.gugu.modules.club.adapter.ComicClubItemGroup;
import com.evneren.gugu.modules.club.api.CheckRecruitPermissionApi;
import com.evneren.gugu.modules.club.api.ComicClubGetRecruitListApi;
import com.evneren.gugu.modules.club.api.ComicClubPermissionsApi;
import com.evneren.gugu.modules.club.controller.ApplyJoinClubController;
import com.evneren.gugu.modules.club.controller.InviteJoinClubController;
import com.evneren.gugu.modules.club.controller.RecruitDetailController;
import com.evneren.gugu.modules.club.model.ComicClubGetRecruitList;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicClubOrJoinRequestFragment extends BaseFragment {

    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls reuse it
     * instead of rebuilding the list.
     */
    private     View                            mView;
    private     ChuManRefreshLayout             mRefreshLayout;
    private     RecyclerView                    mRecyclerView;
    private     MultipleTypeRecyclerAdapter     mRecyclerAdapter;
    private     ComicClubGetRecruitListApi      mComicClubGetRecruitListApi;
    private     ComicClubPermissionsApi         mPermissionsApi;

    /**
     * Holds 0 or 1; the API receives mIndex + 1 as a string, so the list type sent is "1" or "2".
     */
    private     int                             mIndex;
    private     boolean                         isPrepared;

    private final int                     INDEX_COMI_CLUB    = 0;
    private final int                     INDEX_JOIN_REQUEST = 1;

    /**
     * A single shared sentinel instance, so the remove(mLoadMoreHolderData) call in the load-more
     * callback finds the exact object that was appended earlier.
     */
    private LoadMoreHolderData mLoadMoreHolderData = new LoadMoreHolderData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, adapter, API and the EventBus registration are set up only on the first call; a
        // recreated view reuses all of them.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_comic_club, container,false);
            isPrepared = true;
            EventBus.getDefault().register(this);
            initView();
            setView();
        }else {
            // The cached view may still be attached to the previous container, and Android rejects
            // adding a view that already has a parent, so it is detached first.
            removeParent(mView);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onCreateView, which keeps the view and the
        // subscription alive until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateList(CommonEvent e){
        // Only events of type 1 reload the current list; all other types are ignored here.
        if(1 == e.type){
            mComicClubGetRecruitListApi.initData("" + (mIndex + 1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteSuccess(InviteEvent response) {
        // Only the first entry whose user id matches is flagged as invited, because the loop
        // returns after the first hit; blank user ids change nothing.
        if (!TextUtils.isEmpty(response.userId)) {
            for (int i = 0; i < mRecyclerAdapter.getContents().size(); i++) {
                Object content = mRecyclerAdapter.getContents().get(i);
                if (content instanceof ComicClubGetRecruitList.ComicClubGetRecruitData &&
                        StringUtil.isEqual(response.userId, ((ComicClubGetRecruitList.ComicClubGetRecruitData) content).getUser().getUser_id())) {
                    ((ComicClubGetRecruitList.ComicClubGetRecruitData) content).getUser().setHas_invited(1);
                    mRecyclerAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any nonzero "index" selects the join-request list, so 0 gives list type "1" and, for
        // example, 2 gives type "2".
        mIndex = getArguments().getInt("index") == 0 ? INDEX_COMI_CLUB : INDEX_JOIN_REQUEST;
        // The API object exists at this point because initView runs from onCreateView, which
        // precedes onActivityCreated.
        mComicClubGetRecruitListApi.initData("" + (mIndex + 1));

    }

    /**
     * 初始化视图
     */
    public void initView(){
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_content);
        mRefreshLayout = (ChuManRefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRecyclerAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        mRecyclerAdapter.register(new LoadMoreAdapterItem())
                .register(new ComicClubItemGroup(new ClubRecruitActionListener() {
                    @Override
                    public void onJoin(boolean isRecruitment, final String recruitId) {
                        // Logged-out users are sent to the welcome screen and no join attempt is
                        // made.
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContext(), true);
                            return;
                        }
                        joinComicClub(isRecruitment, recruitId);
                    }

                    @Override
                    public void onItemClick(int position, ComicClubGetRecruitList.ComicClubGetRecruitData data) {
                        // The string recruit id is converted to an int for the detail screen.
                        Intent intent = RecruitDetailController.getStartIntent(getActivity(), TypeParseUtil.parseInt(data.getRecruit_id()));
                        startActivity(intent);
                    }

                    @Override
                    public void onInvite(ComicClubGetRecruitList.ComicClubGetRecruitData data) {
                        final String clubId = SettingsManagement.getComicClubId();
                        // The server must confirm that the current user may invite this user into
                        // the stored club id; a false result only shows a toast.
                        RepositoryProvider.providerClub()
                                .checkInvitePermission(clubId, data.getUser().getUser_id())
                                .compose(bindLoadingAndLife(null, false))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> {
                                    if (!response) {
                                        ToastUtils.show("社长/管理员才能邀请哦！");
                                        return;
                                    }
                                    Intent intent = InviteJoinClubController.getStartIntent(getActivity(),
                                            clubId, TypeParseUtil.parseInt(data.getUser().getUser_id()));
                                    // The invite screen is launched for a result with request code
                                    // 1005.
                                    startActivityForResult(intent, 1005);
                                }, throwable -> {
                                    LogUtils.e(throwable);
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                });
                    }
                }));


        mComicClubGetRecruitListApi = new ComicClubGetRecruitListApi(getActivity(), new ComicClubGetRecruitListApi.ComicClubGetRecruitListApiCallBack() {
            @Override
            public void onComicClubGetRecruitListApiSucceed(List<ComicClubGetRecruitList.ComicClubGetRecruitData> mData) {
                // A fresh load replaces everything, including any sentinel left over from earlier
                // paging.
                mRecyclerAdapter.getContents().clear();
                mRecyclerAdapter.getContents().addAll(mData);
                // A page of 30 or more items suggests more may exist: 30 items yield 31 rows with
                // the sentinel last, while 12 items add no sentinel, so paging stops.
                if(mData.size() >= 30) {
                    mRecyclerAdapter.getContents().add(mLoadMoreHolderData);
                }
                mRecyclerAdapter.notifyDataSetChanged();
                mRefreshLayout.finishRefreshing();
            }

            @Override
            public void onComicClubGetRecruitListApiLoadMoreSucceed(List<ComicClubGetRecruitList.ComicClubGetRecruitData> mData) {
                // The sentinel is removed before appending so that it can only ever sit at the
                // very end of the list.
                mRecyclerAdapter.getContents().remove(mLoadMoreHolderData);
                mRecyclerAdapter.getContents().addAll(mData);
                if(mData.size() >= 30) {
                    mRecyclerAdapter.getContents().add(mLoadMoreHolderData);
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComicClubGetRecruitListApiNetworkError() {
                // The refresh indicator is stopped on error paths as well, otherwise it would keep
                // spinning after a failed load.
                mRefreshLayout.finishRefreshing();
                CreateUtils.trace(this, "onComicClubGetRecruitListApiNetworkError()", ResourcesUtils.getString(R.string.common_network_error));
            }

            @Override
            public void onComicClubGetRecruitListApiServiceError() {
                mRefreshLayout.finishRefreshing();
                CreateUtils.trace(this, "onComicClubGetRecruitListApiServiceError()");
            }
        });
    }

    private void joinComicClub(boolean isRecruitment, final String recruitId) {
        // Recruitment entries go through a permission check and an apply screen, while the others
        // use a direct quick join.
        if (isRecruitment) {
            joinClubApiByNormal(recruitId);
        } else {
            // The permissions API is created lazily on the first quick join and reused for later
            // ones.
            if (mPermissionsApi == null) {
                mPermissionsApi = new ComicClubPermissionsApi(getActivity());
            }
            mPermissionsApi.quickJoinClub(recruitId, new ComicClubPermissionsApi.PermissionChangeCallback() {
                @Override
                public void onPermissionChanged(ComicClubPermissionItem item) {
                    // Only a true result counts as joined; a false result is silently ignored.
                    if (item.isResult()) {
                        AnalyticsUtil.trackEvent("jy373");
                        notifyJoinSuccess();
                    }
                }

                @Override
                public void onError(String msg) {
                    CreateUtils.trace(ComicClubOrJoinRequestFragment.this, "quickJoinClub() 失败", msg);
                }
            });
        }
    }

    private void joinClubApiByNormal(final String id) {
        CheckRecruitPermissionApi checkPermissionApi = new CheckRecruitPermissionApi(getActivity(),
                new CheckRecruitPermissionApi.OnCheckPermissionListener() {
            @Override
            public void onStart() {
                // A loading dialog covers the check and is dismissed in onFinally.
                showLoadingDialog();
            }

            @Override
            public void onFinally() {
                dismissLoadingDialog();
            }

            @Override
            public void onCheckInvitePermissionSuccess() {
                // do nothing
            }

            @Override
            public void onCheckApplyPermissionSuccess() {
                // The apply screen opens only after the apply permission check succeeds, and it
                // receives the recruit id.
                Intent intent = ApplyJoinClubController.getStartIntent(getActivity(), id);
                startActivity(intent);
            }
        });
        checkPermissionApi.checkApplyPermission(id);
    }

    private void notifyJoinSuccess() {
        // A type-3 CommonEvent tells subscribers that a join succeeded, then the host activity
        // closes.
        EventBus.getDefault().post(new CommonEvent(3));
        getActivity().finish();
    }


    private void setView(){
        mRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms after the pull gesture and always requests the first page
                // of the current list type.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mComicClubGetRecruitListApi.initData("" + (mIndex + 1));
                    }
                }, 500);
            }
        });

        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Adds 10 dp of spacing around items through SpaceItemDecoration; the last argument is 0.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10), DisplayUtils.dp2px(10),
                DisplayUtils.dp2px(10), DisplayUtils.dp2px(10), DisplayUtils.dp2px(10), 0));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalCount = layoutManager.getItemCount();
                // An empty list has nothing to page from, so scrolling does nothing.
                if (totalCount <= 0) {
                    return;
                }
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                Object content = mRecyclerAdapter.getContents().get(lastVisibleItemPosition);
                // Loads more only when the last visible row is the final row and that row is the
                // sentinel; with 31 rows, position 30 triggers it.
                if (lastVisibleItemPosition == totalCount - 1 && content instanceof LoadMoreHolderData) {
                    onLoadMore();
                }
            }
        });

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Once the view exists and the fragment is visible, lazy loading only records a trace; the
        // data itself comes from onActivityCreated.
        if(isPrepared && isVisible){
            CreateUtils.trace(this, "lazyLoad()");
        }
    }

    public static ComicClubOrJoinRequestFragment newInstence(){
        ComicClubOrJoinRequestFragment mFragment = new ComicClubOrJoinRequestFragment();
        return mFragment;
    }


    public int getIndex(){
        return mIndex;
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // Walks backwards past the trailing sentinel to the last real recruit entry, whose recruit
        // id serves as the paging cursor.
        for (int i = mRecyclerAdapter.getContents().size() - 1; i >= 0 ; i--) {
            Object content = mRecyclerAdapter.getContents().get(i);
            if (content instanceof ComicClubGetRecruitList.ComicClubGetRecruitData) {
                mComicClubGetRecruitListApi.loadMoreData("" + (mIndex + 1), ((ComicClubGetRecruitList.ComicClubGetRecruitData) content).getRecruit_id());
                break;
            }
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        // The page name follows mIndex, so each list type reports its own name.
        return mIndex == 0 ? "mhs" : "qdz";
    }
}
