/*
 * Lets the user pick one of their serial groups and enter it into the match whose id came in the
 * intent. onCreate loads the first page of groups, and paging loads further pages. Tapping a group
 * first checks it with CheckGroupQualifiedApi, and a pass opens a confirm dialog. Confirming sends
 * matchId and groupId to GroupJoinMatchApi, and success closes the screen. List errors show a
 * retry widget that calls initData again.
 */
package com.evneren.gugu.modules.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.CheckGroupQualifiedApi;
import com.evneren.gugu.common.api.match.GroupJoinMatchApi;
import com.evneren.gugu.common.api.match.GroupNoMatchListApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.BaseModel;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.ReloadDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.adapter.JoinMatchListAdapter;
import com.evneren.gugu.modules.match.domain.MatchGroup;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;

import java.util.List;

public class JoinMatchActivity extends BaseActivity implements PullToRefreshRecyclerView.PagingableListener, GroupNoMatchListApi.IGroupNoMatchListApiCallBack, JoinMatchListAdapter.OnItemClickListener, GroupJoinMatchApi.IGroupJoinMatchApiCallBack, CheckGroupQualifiedApi.ICheckGroupQualifiedApiCallBack, OnLoadingAgainListener {

    private PullToRefreshRecyclerView recyclerView;
    private JoinMatchListAdapter adapter;
    private BackTitleBarView titleBar;
    private GroupNoMatchListApi groupNoMatchListApi;
    private GroupJoinMatchApi groupJoinMatchApi;
    private CheckGroupQualifiedApi checkGroupQualifiedApi;
    private String title;
    private ComicLoadingWidget empty;

    /**
     * Extra keys "title" and "matchId" are read back in initView and
     * onCheckGroupQualifiedApiSucceed.
     */
    public static void open(Context c,String title,int matchId) {
        Intent intent = new Intent();
        intent.putExtra("title",title);
        intent.putExtra("matchId",matchId);
        intent.setClass(c, JoinMatchActivity.class);
        IntentUtil.startActivity(c, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_match);
        initView();
        initData();
    }

    private void initView() {
        titleBar = (BackTitleBarView) findViewById(R.id.titleBar);
        recyclerView = (PullToRefreshRecyclerView) findViewById(R.id.recyclerView);
        empty = (ComicLoadingWidget) findViewById(R.id.empty_view);
        recyclerView.removeHeader();
        recyclerView.setSwipeEnable(true);

        // Shows groups in two columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull reload is delayed by 500 ms and then calls initData, which shows the
                // spinner again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 500);
            }
        });
        recyclerView.setPagingableListener(this);
        recyclerView.setLoadMoreCount(50);
        adapter = new JoinMatchListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Created up front, but each use site also creates them lazily if null. The qualification
        // API is created only lazily in checkGroup.
        groupNoMatchListApi = new GroupNoMatchListApi(this);
        groupJoinMatchApi = new GroupJoinMatchApi(this);
        title = getIntent().getStringExtra("title");
        titleBar.setTitle(title);
        titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void initData() {
        // The spinner set here is cleared by setOnRefreshComplete in the list success and error
        // callbacks.
        recyclerView.setRefreshing(true);
        if (groupNoMatchListApi == null) {
            groupNoMatchListApi = new GroupNoMatchListApi(this);
        }
        groupNoMatchListApi.groupNoMatchList(this);
    }

    /**
     * Created once and reused for every tap, so the left-button listener is bound only on the
     * first call.
     */
    private ReloadDialog confirmDialog;

    private void showConfirmDialog(final int matchId, final int groupId) {
        // The prompt asks whether to enter the match with this serial; setDialogMsg takes (title,
        // ok, cancel) in that order.
        String title = "确定用这个连载参赛吗？";
        String cancel = "再想想";
        String ok = "确定";
        if (confirmDialog == null) {
            confirmDialog = new ReloadDialog(this);
            confirmDialog.setOnLeftBtnClickListener(new ReloadDialog.OnLeftBtnClickListener() {
                @Override
                public void onLeftBtn() {
                    // The left button only records an analytics event; joining happens only from
                    // the right button.
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A556);
                }
            });
        }
        // rebound on every call so the confirm joins with the group chosen this time
        confirmDialog.setOnRightBtnClickListener(new ReloadDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                joinMatch(matchId, groupId);
            }
        });
        confirmDialog.setDialogMsg(title, ok, cancel);
    }

    private void joinMatch(int matchId, int groupId) {
        if (groupJoinMatchApi == null) {
            groupJoinMatchApi = new GroupJoinMatchApi(this);
        }
        // A matchId of 0, meaning the extra was missing, is logged as an error and no join request
        // is sent.
        if (matchId == 0) {
            CreateUtils.tracerr(this, "onItem() matchId error : matchId = 0");
        } else {
            // Sends both ids to the join API; the result returns through the onGroupJoinMatchApi
            // callbacks.
            groupJoinMatchApi.groupNoMatchList(matchId, groupId, this);
        }
    }

    private void showEmpty() {
        empty.setVisibility(View.VISIBLE);
        empty.setComicLoading(3, R.drawable.empty_comic, R.string.gugu_datanull_bottom_text);
    }

    private void showNetworkError() {
        empty.setVisibility(View.VISIBLE);
        // The retry widget calls onLoadingAgain, which re-runs initData.
        empty.setComicLoading(1, 0, 0);
        empty.setOnLoadingAgainClickListener(this);
    }

    private void loadComplete() {
        empty.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMoreItems() {
        if (groupNoMatchListApi == null) {
            groupNoMatchListApi = new GroupNoMatchListApi(this);
        }
        groupNoMatchListApi.groupNoMatchListMore(this);
    }

    @Override
    public void onItem(int positon, MatchGroup matchGroup) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A552);
        checkGroup(matchGroup.getGroup_id());
    }

    private void checkGroup(int groupId) {
        if (checkGroupQualifiedApi == null) {
            checkGroupQualifiedApi = new CheckGroupQualifiedApi(this);
        }
        checkGroupQualifiedApi.checkGroupQualified(groupId, this);
    }

    private void back(){
        finish();
    }

    @Override
    public void onGroupNoMatchListApiSucceed(List<MatchGroup> data) {
        recyclerView.setOnRefreshComplete();
        // Hides any earlier error or empty view first, so showEmpty below can show the empty state
        // again for a zero-length list.
        loadComplete();
        if (data.size() == 0) {
            showEmpty();
        }
        // Clearing before adding means a refresh replaces the rows rather than appending to them.
        adapter.clear();
        adapter.addAll(data);
        setLoadMore(data, false);
    }

    @Override
    public void onLoadingAgain(View view) {
        initData();
    }

    private void setLoadMore(List<MatchGroup> data, boolean isMore) {
        // A page of exactly 100 items keeps paging on. Any other count, for example 37, tells the
        // list there is no more, and the "no more" trace appears only for load-more pages.
        if (data.size() == 100) {
            recyclerView.onFinishLoading(true, false);
        } else {
            recyclerView.onFinishLoading(false, false);
            if (isMore) {
                CreateUtils.trace(this, "onProductionPublishData() 没有更多了", "没有更多了");
            }
        }
    }

    @Override
    public void onGroupNoMatchListApiMoreSucceed(List<MatchGroup> data) {
        // Appends to the existing rows without clearing, unlike the first-page callback.
        adapter.addAll(data);
        setLoadMore(data, true);
    }

    @Override
    public void onGroupNoMatchListApiNetworkError() {
        // Stops the spinner and shows the retry widget; rows already in the adapter stay.
        recyclerView.setOnRefreshComplete();
        showNetworkError();
    }

    @Override
    public void onGroupNoMatchListApiServiceError() {
        recyclerView.setOnRefreshComplete();
        showNetworkError();
    }

    @Override
    public void onGroupJoinMatchApiSucceed(BaseModel data) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A557);
        // The server's message text goes to CreateUtils.trace before the screen closes.
        String message = data.getMessage().getMessage();
        CreateUtils.trace(this, "onGroupJoinMatchApiSucceed() message = " + message, message);
        back();
    }

    @Override
    public void onGroupJoinMatchApiNetworkError() {

    }

    @Override
    public void onGroupJoinMatchApiServiceError() {

    }

    @Override
    public void onCheckGroupQualifiedApiSucceed(int groupId) {
        // Reads matchId from the intent again, defaulting to 0, which joinMatch refuses to send.
        int matchId = getIntent().getIntExtra("matchId", 0);
        showConfirmDialog(matchId, groupId);
    }

    @Override
    public void onCheckGroupQualifiedApiServiceError(String msg) {
        // A failed check only records the reason with an analytics event; no dialog is shown, so
        // the user gets no prompt.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A553, "参加比赛失败原因", msg);
    }
}
