/*
 * Shows a region's newest posts as a paged list. fetchData starts page 1, the adapter's load-more
 * callback asks for the following pages, and each response is mapped to RegionInfoPostList and
 * bound on the main thread. mCurrentPage links request building and binding: loadFirstPage resets
 * it to 1, loadNextPage increments it, and the success handler checks it to decide between
 * replacing and appending rows. RegionEvent messages from EventBus change loaded posts in place.
 * The loading widget covers the list until a response arrives, and on failure it offers a retry
 * that restarts from page 1.
 */
package com.evneren.gugu.modules.region.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.region.domain.RegionInfoPostList;
import com.evneren.gugu.modules.region.domain.RegionPostVal;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.region.widget.RegionDetailPostHeadItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegionDetailNewPostFragment extends BaseFragment {

    private RecyclerView        mRecyclerView;
    private int mType;
    private String mRegionId;
    /**
     * Query path handed to Request.build in onRequest; it is assigned in onCreateView, so requests
     * depend on the view having been created first.
     */
    protected String       mUrl;
    private LoadMoreRecyclerAdapter mAdapter;

    private RegionDetailPostHeadItem postHeadItem;
    private ComicLoadingWidget mLoadingWidget;

    /**
     * Page number sent with the next request: 1 after loadFirstPage, then 2, 3 and so on with each
     * load-more.
     */
    private int mCurrentPage = 1;

    public RegionDetailNewPostFragment() {}

    /**
     * The region id and type travel through the fragment arguments and are read back in
     * onViewCreated, so they survive the fragment being recreated from its arguments.
     */
    public static RegionDetailNewPostFragment newInstance(String region_id, int type) {
        RegionDetailNewPostFragment fragment = new RegionDetailNewPostFragment();
        Bundle args = new Bundle();
        args.putString("region_id",region_id);
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registering here is what lets onResult receive RegionEvent posts; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mUrl = "?m=Api&c=Post&a=get_new_post_list";
        return inflater.inflate(R.layout.fragment_region_detail_post_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        postHeadItem = new RegionDetailPostHeadItem();
        // getArguments() is null unless the fragment was built through newInstance or given
        // arguments, so these reads depend on that; a missing type falls back to 0.
        mType = getArguments().getInt("type",0);
        mRegionId = getArguments().getString("region_id");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        // Rows are drawn through the registered postHeadItem; the adapter picks a register by each
        // item's data class.
        mAdapter.addRegister(postHeadItem);
        mAdapter.setEmptyBackgroundColor(R.color.color_ffffff);
        // Reaching the list end calls loadNextPage, which bumps mCurrentPage before requesting, so
        // the first load-more asks for page 2.
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        // Retry shows the loading state again and restarts from page 1, so a failed load-more is
        // retried as a full reload.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                loadFirstPage();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        loadFirstPage();
    }

    @Subscribe
    public void onResult(RegionEvent event){
        if (event.type == 2){
            RegionPostVal val = (RegionPostVal) event.data;
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i) instanceof RegionPostVal){
                    RegionPostVal postVal = (RegionPostVal) mAdapter.getData().get(i);
                    if (val.post_id.equals(postVal.post_id)){
                        postVal.like_num++;
                        postVal.has_like = 1;
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }else if (event.type == 3){
            RegionPostVal val = (RegionPostVal) event.data;
            if (val.is_top == 0){
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i) instanceof RegionPostVal){
                        RegionPostVal postVal = (RegionPostVal) mAdapter.getData().get(i);
                        if (val.post_id.equals(postVal.post_id)){
                            mAdapter.removeData(postVal);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void loadFirstPage(){
        mCurrentPage = 1;
        onRequest();
    }

    private void loadNextPage(){
        mCurrentPage ++;
        onRequest();
    }

    /**
     * Builds the request from mUrl with type, region_id, the current page and a fixed page size of
     * 30; the first load-more sends page=2&pagesize=30. The stream is bound to the fragment
     * lifecycle, and results are handled on the main thread.
     */
    protected void onRequest(){
        Request.build(mUrl)
                .setMethod(0)
                .addUrlParams("type", String.valueOf(mType))
                .addUrlParams("region_id", mRegionId)
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, RegionInfoPostList>() {
                    @Override
                    public RegionInfoPostList apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionInfoPostList.class);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RegionInfoPostList>() {
                    @Override
                    public void accept(RegionInfoPostList regionInfoPostList) throws Exception {
                        mLoadingWidget.setVisibility(View.GONE);
                        // Copies the list-level permiss onto every post, so each row carries it on
                        // its own.
                        for (int i = 0; i < regionInfoPostList.list.size(); i++) {
                            regionInfoPostList.list.get(i).permiss = regionInfoPostList.permiss;
                        }
                        // mCurrentPage is read when the response arrives, so page 1 replaces the
                        // list and any later page appends to it.
                        bindUIData(regionInfoPostList, mCurrentPage == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // A failed request puts the loading widget back over the list, where its
                        // retry listener can start again from page 1.
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * For the first page it clears the rows and any empty state, then either adds the posts and
     * enables load-more, or disables load-more and shows the empty state. For later pages it first
     * ends the load-more indicator, then appends and keeps load-more on, or turns load-more off.
     * Paging stops only when a page comes back empty; a short page such as 12 of 30 still leaves
     * load-more enabled.
     */
    private void bindUIData(@Nullable RegionInfoPostList val, boolean firstPage){
        if (firstPage){
            mAdapter.clearData();
            mAdapter.cancelEmpty();
            if (val != null && val.list != null && val.list.size() > 0){
                mAdapter.addDataList(val.list);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoadMoreEnable(true);
            }else {
                mAdapter.setLoadMoreEnable(false);
                mAdapter.setEmpty(2,0,0);
            }
        }else {
            mAdapter.finishLoadMore();
            if (val != null && val.list != null && val.list.size() != 0){
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(val.list);
                mAdapter.notifyDataSetChanged();
            }else {
                mAdapter.setLoadMoreEnable(false);
            }
        }

        // Scrolls the list by one pixel after every bind.
        mRecyclerView.scrollBy(0,1);
    }
}
