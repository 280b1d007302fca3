/*
 * Shows one match's works in a grid. The match id comes from the fragment arguments. The view is
 * inflated once and reused on later onCreateView calls, and the first query runs only once the
 * view exists and the fragment is visible. MatchWorkApi reports back through callbacks: first-page
 * results replace the adapter data, further pages are appended, and an empty result or network
 * error shows a loading widget whose retry runs the query again.
 */
package com.evneren.gugu.modules.match.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchWorkApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.match.adapter.MatchWorkListAdapter;
import com.evneren.gugu.modules.match.domain.GroupList;

import java.util.ArrayList;
import java.util.List;

public class MatchJoinFragment extends BaseFragment implements MatchWorkApi.IMatchWorkApiCallBack, BucketListAdapter.LoadMoreListener, OnLoadingAgainListener {

    private MatchWorkListAdapter mAdapter;
    private GridView mListView;
    private List<GroupList> elements;
    private ComicLoadingWidget mComicLoadingWidget;
    private MatchWorkApi mMatchWorkApi;
    private boolean isPreare;
    private View mView;
    /**
     * Stays 0 when there are no arguments or no "matchId" key, and is passed to every matchWork
     * call.
     */
    private int matchId = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            matchId = bundle.getInt("matchId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view is detached from its old parent and returned, so views,
        // the API and the first load are set up only once.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_join_match, container, false);
            initView();
            // isPreare is set and the API is created before lazyLoad, because initData needs
            // mMatchWorkApi and the flag.
            isPreare = true;
            initApi();
            lazyLoad();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    private void initApi() {
        mMatchWorkApi = new MatchWorkApi(getActivity(), this);
    }

    private void initView() {
        mListView = (GridView) mView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mComicLoadingWidget = (ComicLoadingWidget) mView.findViewById(R.id.comicLoadingWidget);
        elements = new ArrayList<>();
        mAdapter = new MatchWorkListAdapter(getActivity(),elements);
        mAdapter.setLoadMoreListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Both flags must hold; clearing isPreare afterwards makes later visibility changes skip
        // reloading.
        if(isPreare && isVisible) {
            initData();
            isPreare = false;
        }

    }

    private void initData() {
        CreateUtils.trace(this,"initData()==");
        mMatchWorkApi.matchWork(matchId);
    }

    @Override
    public void onLoadMore() {
        // Called by the adapter, which is also the grid's scroll listener; the next page arrives
        // in onMatchWorkApiLoadMore and is appended.
        mMatchWorkApi.loadMoreData();
    }

    public void showLoadingWidget(){
        CreateUtils.trace(this,"showLoadingWidget()");
        mComicLoadingWidget.setVisibility(View.VISIBLE);
        // The widget gets this fragment as its retry handler each time it is shown.
        mComicLoadingWidget.setOnLoadingAgainClickListener(this);
        mComicLoadingWidget.setComicLoading(0,0,0);
    }

    public void hideLoadingWidget(){
        CreateUtils.trace(this,"hideLoadingWidget()");
        mComicLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingAgain(View view) {
        CreateUtils.trace(this,"onLoadingAgain()");
        showLoadingWidget();
        // Retry asks for the first page again by matchId, so success replaces the adapter data.
        mMatchWorkApi.matchWork(matchId);
    }

    @Override
    public void onMatchWorkApiSucceed(List<GroupList> data) {
        // A null or empty list keeps the loading widget visible, but the data still goes to the
        // adapter, including null.
        if(data !=null && data.size() !=0){
            hideLoadingWidget();
        } else{
            showLoadingWidget();
        }
        mAdapter.setDate(data);
    }

    @Override
    public void onMatchWorkApiLoadMore(List<GroupList> data) {
        mAdapter.addDate(data);
    }

    @Override
    public void onMatchWorkApiNetWorkError() {
        showLoadingWidget();
    }

    @Override
    public void onMatchWorkApiServiceError() {

    }

}
