/*
 * Shows a paged list of a region's members, 30 per request, with pull to refresh, load more and a
 * retry button. loadFirstPage and loadNextPage set mCurrentPage and call onRequest. onRequest
 * stamps each member with mType and passes the list to bindUIData, which replaces or appends rows
 * depending on the page number the request was made with.
 */
package com.evneren.gugu.modules.region;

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
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.region.domain.RegionMemberVal;
import com.evneren.gugu.modules.region.widget.RegionMemberListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RegionMemberListActivity extends BaseActivity{
    /**
     * Sent as the type parameter and copied into each member's is_official field; it is 1 when the
     * intent has no type extra.
     */
    private int mType;
    private String mRegionId;
    /**
     * Holds only the first page; later pages go straight into the adapter.
     */
    private List<Object> mList;
    private ChuManRefreshLayout mChuManRefreshLayout;
    /**
     * Starts at 1; loadFirstPage resets it and loadNextPage increments it before each request.
     */
    private int mCurrentPage = 1;
    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;

    public static void open(Context context, String region_id, int type){
        Intent intent = new Intent(context, RegionMemberListActivity.class);
        intent.putExtra("region_id", region_id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra("type", 1);
        mRegionId = getIntent().getStringExtra("region_id");
        setContentView(R.layout.activity_region_member_list_legacy);
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setTitle("漫区管理员");
        mChuManRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.swipe_refresh);
        mChuManRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.addRegister(new RegionMemberListItem());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(mAdapter);
        mLoadingWidget = ((ComicLoadingWidget) findViewById(R.id.loading_layout));
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                loadFirstPage();
            }
        });
        loadFirstPage();
    }

    private void loadFirstPage() {
        mCurrentPage = 1;
        onRequest();
    }

    private void loadNextPage() {
        mCurrentPage ++;
        onRequest();
    }

    private void onRequest() {
        // Captured so the result is matched to the page it asked for, even if mCurrentPage changes
        // before the response arrives.
        final int page = mCurrentPage;
        Request.build("?m=Api&c=Region&a=get_region_member_list")
                .addUrlParams("region_id", mRegionId)
                .addUrlParams("type", String.valueOf(mType))
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, List<RegionMemberVal>>() {
                    @Override
                    public List<RegionMemberVal> apply(@NonNull ApiResult apiResult) throws Exception {
                        // Reads the array under the "list" key of the successful response.
                        List<RegionMemberVal> lst = apiResult.getSuccessList(new TypeToken<List<RegionMemberVal>>(){}.getType(), "list");
                        for (int i = 0; i < lst.size(); i++) {
                            lst.get(i).is_official = mType;
                        }
                        return lst;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RegionMemberVal>>() {
                    @Override
                    public void accept(List<RegionMemberVal> regionMemberVals) throws Exception {
                        mLoadingWidget.setVisibility(View.GONE);
                        // The page number is the one this request asked for. Page 1 means replace,
                        // any other value means append.
                        bindUIData(regionMemberVals, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);
                        mChuManRefreshLayout.finishRefreshing();
                        // Both progress states are closed on failure, so neither spinner stays
                        // visible behind the retry widget.
                        mAdapter.finishLoadMore();
                    }
                });
    }

    private void bindUIData(@Nullable List<RegionMemberVal> list, boolean isFirstPage) {
        // On page 1 a non-empty list replaces all rows and enables load more; an empty list turns
        // load more off and shows the adapter's empty state. Existing rows are not cleared in that
        // case.
        if(isFirstPage){
            if (list != null && list.size() > 0) {
                if(mList == null){
                    mList = new ArrayList<>();
                }
                mList.clear();
                mList.addAll(list);
                mAdapter.clearData();
                mAdapter.cancelEmpty();
                mAdapter.addDataList(mList);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoadMoreEnable(true);
            } else {
                mAdapter.setLoadMoreEnable(false);
                mAdapter.setEmpty(2, 0, 0);
            }
        }else{
            // On later pages an empty or null list turns load more off, so paging stops after the
            // first short-of-data response.
            mAdapter.finishLoadMore();
            if(list != null && list.size() != 0){
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
            }else{
                mAdapter.setLoadMoreEnable(false);
            }
        }
        mLoadingWidget.setVisibility(View.GONE);
        mChuManRefreshLayout.finishRefreshing();
    }
}
