/*
 * Shows the list of works entered in one match, chosen by the "matchId" argument, and keeps it in
 * step with votes cast elsewhere. The view is inflated once and cached. Requests go through
 * MatchWorkApi, whose callbacks fill the adapter, switch the loading widget between its loading,
 * empty and failure states, and turn paging on or off. The adapter asks for further pages through
 * onLoadMore, and the loading widget's retry callback sends the first request again. Vote events
 * from EventBus are registered in onCreate and ReceiverUtils messages in lazyLoad, and both are
 * removed in onDestroy.
 */
package com.evneren.gugu.modules.match.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchWorkApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.match.adapter.MatchWorkListAdapter;
import com.evneren.gugu.modules.match.domain.GroupList;
import com.evneren.gugu.modules.match.event.MatchVoteEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 大赛作品列表
 *
 */
public class MatchWorkFragment extends BaseFragment implements MatchWorkApi.IMatchWorkApiCallBack, BucketListAdapter.LoadMoreListener, OnLoadingAgainListener {

    private ListView mListView;
    /**
     * Stays 0 when no "matchId" argument is given, and initData sends no request while it is 0 or
     * less.
     */
    private int matchId = 0;


    /**
     * Set true once the view and adapter exist; lazyLoad registers the receiver only when this is
     * true and the fragment is visible.
     */
    private boolean isPreare ;/*fragment布局是否加载完成*/
    /**
     * Backing list handed to the adapter at creation; later pages reach the adapter through
     * setDate and addDate instead.
     */
    private List<GroupList> elements;
    private MatchWorkListAdapter mAdapter;
    private ComicLoadingWidget mComicLoadingWidget;
    private MatchWorkApi mMatchWorkApi;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            matchId = bundle.getInt("matchId", 0);
        }

        // Registered here and unregistered in onDestroy, so onResult receives vote events for the
        // whole life of the fragment, even while its view is detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls reuse it after removeParent, so
        // initView, initApi and lazyLoad run once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_match, container, false);
            initView();
            // Must be set before lazyLoad below, which checks it.
            isPreare = true;
            initApi();
            lazyLoad();
        }else {
            removeParent(mView);
        }
        return mView;
    }

    private void initApi() {
        mMatchWorkApi = new MatchWorkApi(getActivity(), this);
    }

    private void initView() {
        mListView = (ListView) mView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mComicLoadingWidget = (ComicLoadingWidget) mView.findViewById(R.id.comicLoadingWidget);
        elements = new ArrayList<>();
        mAdapter = new MatchWorkListAdapter(getActivity(), elements);
        mAdapter.setLoadMoreListener(this);
        mListView.setAdapter(mAdapter);
        // The adapter serves as both the scroll and the item-click listener, and through
        // setLoadMoreListener it calls back onLoadMore.
        mListView.setOnScrollListener(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        // The list starts behind the loading state until the first API callback replaces it.
        showLoadingWidget();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (isPreare && isVisible) {
            ReceiverUtils.addReceiver(mReceiver);
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        initData();
    }

    public void initData() {
        // Creates the API here too, so a call that arrives before onCreateView still has an
        // instance to use.
        if (mMatchWorkApi == null) {
            mMatchWorkApi = new MatchWorkApi(getActivity(), this);
        }

        if (matchId > 0) {
            mMatchWorkApi.matchWork(matchId);
        }
    }

    private ReceiverUtils.MessageReceiver mReceiver = new ReceiverUtils.MessageReceiver() {
        @Override
        public void onMessage(int receiverType, Bundle bundle) {
            // Any other receiver type is ignored; type 50 reloads the first page.
            if (receiverType == 50) {
                initData();
            }
        }
    };

    @Subscribe
    public void onResult(MatchVoteEvent event) {
        // Only type 1 events are handled. The group id is compared as text, and only the first
        // matching item changes: a vote count of 7 becomes 8 and has_vote becomes 1, with no
        // request to the server.
        if (event.type == 1 && mAdapter != null && mAdapter.getList() != null) {
            for (int i = 0; i < mAdapter.getList().size(); i++) {
                GroupList lst_val = mAdapter.getList().get(i);
                if (String.valueOf(lst_val.getGroup_id()).equals(event.groupId)) {
                    int vote_num = lst_val.getVote();
                    vote_num++;
                    lst_val.setVote(vote_num);
                    lst_val.setHas_vote(1);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Relies on mMatchWorkApi having been created in onCreateView or initData.
        mMatchWorkApi.loadMoreData();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ReceiverUtils.removeReceiver(mReceiver);
        super.onDestroy();
    }

    public void showLoadingWidget() {
        if (mComicLoadingWidget != null) {
            CreateUtils.trace(this, "showLoadingWidget()");
            mComicLoadingWidget.setVisibility(View.VISIBLE);
            ((View) mComicLoadingWidget.getParent()).setVisibility(View.VISIBLE);
            mComicLoadingWidget.setOnLoadingAgainClickListener(this);
            mComicLoadingWidget.setComicLoading(0, 0, 0);
        }
    }

    public void showFailWidget() {
        CreateUtils.trace(this, "showFailWidget()");
        if (mComicLoadingWidget != null) {
            mComicLoadingWidget.setVisibility(View.VISIBLE);
            ((View) mComicLoadingWidget.getParent()).setVisibility(View.VISIBLE);
            mComicLoadingWidget.setOnLoadingAgainClickListener(this);
            // Same setup as showLoadingWidget except for the first argument, so a retry still
            // reaches onLoadingAgain.
            mComicLoadingWidget.setComicLoading(1, 0, 0);
        }
    }

    public void showEmptyWidget() {
        if (mComicLoadingWidget != null) {
            CreateUtils.trace(this, "showFailWidget()");
            mComicLoadingWidget.setVisibility(View.VISIBLE);
            ((View) mComicLoadingWidget.getParent()).setVisibility(View.VISIBLE);
            mComicLoadingWidget.setOnLoadingAgainClickListener(this);
            // The empty state also passes a picture and a message resource; its retry listener
            // still points at onLoadingAgain.
            mComicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.match_list_empty);
        }
    }

    public void hideLoadingWidget() {
        CreateUtils.trace(this, "hideLoadingWidget()");
        if (mComicLoadingWidget != null) {
            mComicLoadingWidget.setVisibility(View.GONE);
            ((View) mComicLoadingWidget.getParent()).setVisibility(View.GONE);
        }
    }

    public void onReSetData() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingAgain(View v) {
        CreateUtils.trace(this, "onLoadingAgain()");
        showLoadingWidget();
        // Unlike initData, this sends the request even when matchId is 0.
        mMatchWorkApi.matchWork(matchId);
    }

    @Override
    public void onMatchWorkApiSucceed(List<GroupList> data) {
        // A null or empty first page shows the empty state instead of the list.
        if (data == null || data.size() == 0) {
            showEmptyWidget();
        } else {
            hideLoadingWidget();
            mAdapter.setDate(data);
            // Paging is enabled only when the first page holds at least 10 items: 9 items disable
            // it, while 10 or more enable it.
            if (data.size() < 10) {
                mAdapter.disableLoadMore();
            } else {
                mAdapter.enableLoadMore();
            }
        }
    }

    @Override
    public void onMatchWorkApiLoadMore(List<GroupList> data) {
        // The loading widget is hidden only when the page brought items; an empty page is still
        // passed to addDate.
        if (data.size()>0) {
            hideLoadingWidget();
        }
        mAdapter.addDate(data);
    }

    @Override
    public void onMatchWorkApiNetWorkError() {
        // Network and service failures both show the same failure state with its retry listener.
        showFailWidget();
    }

    @Override
    public void onMatchWorkApiServiceError() {
        showFailWidget();
    }
}
