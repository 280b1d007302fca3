/*
 * Shows the official reward questions in a scrolling list grouped by date, loaded through
 * NewOfferRewardOfficialListApi. onCreate sets up the adapter with two item registers and then
 * calls onRequest for the first fetch. A refresh result is flattened into mList, and CommitData
 * pushes mList into the adapter and hides the loading widget. Reaching the end of the list calls
 * getListNext on the same api object, and those pages are appended straight to the adapter. On
 * failure the loading widget is shown again, and its retry click calls onRequest.
 */
package com.evneren.gugu.modules.new_offer_reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardOfficialListApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardOfficialListVal;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardOfficialListApi;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardOfficialDateListItemRegister;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardOfficialListItemRegister;

import java.util.ArrayList;
import java.util.List;

public class NewOfferRewardOfficialListActivity extends BaseActivity{

    protected RecyclerView mRecyclerView;
    protected LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    private INewOfferRewardOfficialListApi mApi;

    /**
     * Rows from the latest refresh, with each group's date placed before its questions. For
     * example, two groups with 2 and 1 questions give [date1, q1, q2, date2, q3]. Load-more pages
     * never enter this list.
     */
    private ArrayList<Object> mList;

    public static void open(Context context) {
        Intent intent = new Intent(context, NewOfferRewardOfficialListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android clear any activities above an instance already in
        // the task, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_reward_official_list);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new NewOfferRewardOfficialListItemRegister());
        mAdapter.addRegister(new NewOfferRewardOfficialDateListItemRegister());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // mApi is created in onRequest, so a load-more before that is skipped rather than
                // throwing.
                if (mApi != null) {
                    mApi.getListNext();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                onRequest();
            }
        });
        // Starts the first fetch as soon as the views exist. The loading widget stays visible
        // until CommitData or onFail changes it.
        onRequest();
    }

    private void onRequest() {
        // Created once and then reused, so retries and load-more calls all go through the same api
        // instance.
        if (mApi == null) {
            mApi = new NewOfferRewardOfficialListApi();
        }
        mApi.getOffiRewardQuestionList(new SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardOfficialListVal>>() {
            @Override
            protected void onRefreshDataSuccess(List<NewOfferRewardOfficialListVal> data) {
                if (data != null && data.size() > 0) {
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    // Cleared first so that a retried refresh replaces the old rows instead of
                    // appending after them.
                    mList.clear();
                    for (int i = 0; i < data.size(); i++) {
                        mList.add(data.get(i) .date);
                        for (int j = 0; j < data.get(i).questions.size(); j++) {
                            mList.add(data.get(i).questions.get(j));

                        }
                    }
                } else {
                    // An empty or null refresh leaves mList untouched and puts the adapter in its
                    // empty state. CommitData still runs afterwards to notify the adapter and hide
                    // the loading widget.
                    mAdapter.setEmpty(2, 0, 0);
                }
                CommitData();
            }

            @Override
            protected void onLoadMoreDataSuccess(List<NewOfferRewardOfficialListVal> data) {
                // Pages are added to the adapter in the same date-then-questions order as a
                // refresh. finishLoadMore and notify only run when the page has rows.
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        mAdapter.addData(data.get(i) .date);
                        for (int j = 0; j < data.get(i).questions.size(); j++) {
                            mAdapter.addData(data.get(i).questions.get(j));
                        }
                    }
                    mAdapter.finishLoadMore();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onNoMoreData() {
                // Turns load-more off. It is turned back on only by CommitData after a refresh
                // that has rows.
                mAdapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception exception, String message) {
                super.onFail(exception, message);
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading( 1, 0, 0);

            }
        });
    }

    /**
     * Only when mList has rows does this replace the adapter data, clear the empty state and
     * enable load-more. The notify and the hiding of the loading widget happen in every case.
     */
    private void CommitData() {
        if (mList != null && mList.size() > 0) {
            mAdapter.clearData();
            mAdapter.addDataList(mList);
            mAdapter.cancelEmpty();
            //加载更多可用
            mAdapter.setLoadMoreEnable(true);
        }
        mAdapter.notifyDataSetChanged();
        mLoadingWidget.setVisibility(View.GONE);
    }
}
