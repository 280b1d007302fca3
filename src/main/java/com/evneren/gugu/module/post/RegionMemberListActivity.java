/*
 * Lists the members of one region for a given type, thirty per request. A pull refresh or retry
 * reloads page 1, and scrolling to the end fetches the next page. Each request remembers the page
 * it asked for. bindUIData uses that page to choose between replacing the list and appending to
 * it, and it stops load-more once a page comes back empty.
 */
package com.evneren.gugu.module.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.module.post.domain.RegionMemberVal;
import com.evneren.gugu.module.post.widget.RegionMemberListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RegionMemberListActivity extends BaseActivity {

    private ChuManRefreshLayout mChuManRefreshLayout;
    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;

    private String mRegionId;
    /**
     * Comes from the "type" extra with a default of 1. It is sent with every request and also
     * written into each member's is_official field.
     */
    private int mType;
    /**
     * Holds only the latest first page. Later pages go straight into the adapter without being
     * added here.
     */
    private List<Object> mList;
    /**
     * For example, after page 1 each load-more asks for 2, then 3, and a refresh resets it to 1.
     */
    private int mCurrentPage = 1;

    public static void open(Context context, String regionId, int type) {
        Intent intent = new Intent(context, RegionMemberListActivity.class);
        intent.putExtra("region_id", regionId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra("type", 1);
        mRegionId = getIntent().getStringExtra("region_id");
        setContentView(R.layout.activity_region_member_list);
        ((BackTitleBar) findViewById(R.id.title_bar)).setTitle("话题管理员");
        mChuManRefreshLayout = findViewById(R.id.swipe_refresh);
        mChuManRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                loadFirstPage();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter is given the RecyclerView; its load-more callback advances the page through
        // loadNextPage.
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.addRegister(new RegionMemberListItem());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(mAdapter);

        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        // Retry shows the initial loading state again and restarts from page 1.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                loadFirstPage();
            }
        });
        loadFirstPage();
    }

    /**
     * Pages start at 1. A result is treated as a refresh exactly when it answers a request for
     * page 1.
     */
    private void loadFirstPage() {
        mCurrentPage = 1;
        onRequest();
    }

    private void loadNextPage() {
        mCurrentPage++;
        onRequest();
    }

    private void onRequest() {
        // The page is captured before the request is sent. The response therefore judges refresh
        // by the page it actually asked for, even if mCurrentPage has moved on by the time it
        // arrives.
        final int page = mCurrentPage;
        Request.build("?m=Api&c=Region&a=get_region_member_list")
                .addUrlParams("region_id", mRegionId)
                .addUrlParams("type", String.valueOf(mType))
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", "30").rx()
                .compose(RxUtil.bindToLifecycle(this))
                .map(new Function<ApiResult, List<RegionMemberVal>>() {
                    @Override
                    public List<RegionMemberVal> apply(@NonNull ApiResult apiResult) {
                        // The TypeToken keeps the generic element type, so the "list" field of the
                        // result parses as RegionMemberVal objects.
                        List<RegionMemberVal> list = apiResult.getSuccessList(new TypeToken<List<RegionMemberVal>>(){}.getType(), "list");
                        for (int i = 0; i < list.size(); i++) {
                            // Every member is stamped with the screen's type, so the list item
                            // sees the value that was requested.
                            list.get(i).is_official = mType;
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RegionMemberVal>>() {
                    @Override
                    public void accept(List<RegionMemberVal> list) {
                        mLoadingWidget.setVisibility(View.GONE);
                        bindUIData(list, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // Any failure, whether on a first page or on load-more, shows the error
                        // state and stops both the refresh spinner and the load-more footer.
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);
                        mChuManRefreshLayout.finishRefreshing();
                        mAdapter.finishLoadMore();
                    }
                });
    }

    /**
     * For a refresh, a non-empty result replaces everything and re-enables load-more, while an
     * empty one disables load-more and shows the empty state. For later pages, items are appended.
     */
    private void bindUIData(@Nullable List<RegionMemberVal> list, boolean refresh) {
        if (refresh) {
            if (list != null && list.size() > 0) {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                // mList is cleared and refilled, then the adapter is cleared and its empty state
                // cancelled before the new data goes in. Otherwise a previous empty marker or old
                // rows would remain.
                mList.clear();
                mList.addAll(list);

                mAdapter.clearData();
                mAdapter.cancelEmpty();
                mAdapter.addDataList(mList);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoadMoreEnable(true);
            } else {
                //没数据设置内容为空
                mAdapter.setLoadMoreEnable(false);
                mAdapter.setEmpty(2, 0, 0);
            }
        } else {
            //加载更多
            mAdapter.finishLoadMore();
            if (list != null && list.size() != 0) {
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setLoadMoreEnable(false);
            }
        }
        // Both paths end here, so the loading overlay and the refresh spinner are always cleared
        // after a successful response.
        mLoadingWidget.setVisibility(View.GONE);
        mChuManRefreshLayout.finishRefreshing();
    }
}
