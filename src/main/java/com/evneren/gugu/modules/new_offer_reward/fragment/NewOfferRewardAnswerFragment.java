/*
 * Shows a paged list of answers to one reward question, ordered hot when the type argument is 2
 * and newest otherwise. newInstance packs the question id, type and user id into arguments, and
 * onViewCreated reads them back and builds the list and loading views. The base fragment's
 * fetchData hook calls onRequest. A refresh replaces mList, and CommitData rebuilds the adapter
 * from it, while load-more pages are appended. Like events arriving through EventBus update the
 * matching row and, on the visible page, send the like request.
 */
package com.evneren.gugu.modules.new_offer_reward.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardAnswerListApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardCommentRegister;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewOfferRewardAnswerFragment extends BaseFragment {
    /**
     * Type 2 selects the hot list; any other value selects the newest-first list.
     */
    private int mType;
    /**
     * True only between onStart and onStop.
     */
    private boolean mIsStart;
    private String mQuestionId;
    private String mUserId;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;
    private LoadMoreRecyclerAdapter mAdapter;
    private NewOfferRewardAnswerListApi mApi;
    /**
     * The first page, plus newest-first pages appended later. Its last answer id is the cursor for
     * the next newest-first page.
     */
    private List<NewOfferRewardAnswers> mList;

    public NewOfferRewardAnswerFragment() {
    }

    /**
     * The Bundle keys here must match those read in onViewCreated. The third parameter is a plain
     * argument, not the field of the same name.
     */
    public static NewOfferRewardAnswerFragment newInstance(String question_id, int type,String mUserId) {
        NewOfferRewardAnswerFragment fragment = new NewOfferRewardAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reward_question_id", question_id);
        bundle.putInt("type", type);
        bundle.putString("user_id", mUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a started instance on the visible page sends the like request, although every
        // subscriber updates its own rows.
        mIsStart = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stopped instance still receives events, but this flag stops it from sending the like
        // request.
        mIsStart = false;
    }

    @Override
    public void onDestroy() {
        // This ends the subscription that onCreateView started, so events keep arriving while the
        // fragment is stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_new_offer_reward_answer, group, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle bundle) {
        super.onViewCreated(v, bundle);
        // getArguments is non-null only when the fragment was built through newInstance.
        mQuestionId = getArguments().getString("reward_question_id");
        mType = getArguments().getInt("type");
        mUserId = getArguments().getString("user_id");

        mRecyclerView = v.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        // The register renders NewOfferRewardAnswers rows.
        mAdapter.addRegister(new NewOfferRewardCommentRegister());
        mAdapter.setEmptyBackgroundColor(R.color.color_ffffff);

        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // This mirrors the branch in onRequest. mApi is null until the first onRequest
                // call, so a load-more before that does nothing.
                if (mType == 2) {
                    if (mApi != null) {
                        mApi.getHotListNext();
                    }
                } else {
                    if (mApi != null) {
                        mApi.getNewListNext();
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mLoadingWidget = v.findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        // The loading view covers the list until CommitData hides it.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry shows the loading view again and reruns the whole first-page request.
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                onRequest();
            }
        });
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // The first request starts from the base fragment's data hook, not from view creation.
        onRequest();
    }

    @Subscribe
    public void onResult(NewOfferRewardEvent event) {
        if (event.type.equals(NewOfferRewardActionApi.ADD_ANSWER_LIKE)) {
            NewOfferRewardAnswers answers = (NewOfferRewardAnswers) event.data;
            // With no adapter data, the method returns before the request, so nothing is sent.
            if (mAdapter.getData() == null) {
                return;
            }
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i) instanceof NewOfferRewardAnswers) {
                    NewOfferRewardAnswers temp = (NewOfferRewardAnswers) mAdapter.getData().get(i);
                    if (answers.answer_id.equals(temp.answer_id)) {
                        temp.has_like = 1;
                        temp.like_num = String.valueOf(TypeParseUtil.parseInt(temp.like_num) + 1);
                        // Adapter positions count header rows first. With 1 header and data index
                        // 3, the position is 4.
                        mAdapter.notifyItemChanged(mAdapter.getHeadList().size() + i);
                        break;
                    }
                }
            }
            // The row has already been updated locally, so the count changes without waiting for
            // the network.
            if (mIsStart && getUserVisibleHint()) {
                new NewOfferRewardActionApi().addAnswerLikeRequest(answers.answer_id);
            }
        }
    }

    public void onRequest() {
        // Creating the API once lets the load-more calls use the same instance that served the
        // first page.
        if (mApi == null) {
            mApi = new NewOfferRewardAnswerListApi();
        }
        if (mType == 2) {
            mApi.getHotList(mQuestionId, new SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardAnswers>>() {
                @Override
                protected void onRefreshDataSuccess(List<NewOfferRewardAnswers> result) {
                    // A null or empty result leaves mList empty, which CommitData shows as the
                    // empty state.
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    mList.clear();
                    if (result != null && result.size() > 0) {
                        mList.addAll(result);
                    }
                    CommitData();
                }

                @Override
                protected void onLoadMoreDataSuccess(List<NewOfferRewardAnswers> result) {
                    // Hot pages are added to the adapter only, so mList still holds the first
                    // page.
                    mAdapter.addDataList(onSetList(result));
                    mAdapter.finishLoadMore();
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onNoMoreData() {
                    mAdapter.finishLoadMore();
                    // Load-more stays off until a later CommitData with data turns it back on.
                    mAdapter.setLoadMoreEnable(false);
                }
            });
        } else {
            mApi.getNewList(mQuestionId, new IFlowPageLastID() {
                @Override
                public String getLastID() {
                    // The cursor is the last cached answer's id, e.g. the 20th id when 20 answers
                    // are cached. It is null when the list is empty or its last entry is null.
                    if (mList != null && mList.size() > 0) {
                        if (mList.get(mList.size() - 1) != null) {
                            return mList.get(mList.size() - 1).answer_id;
                        }
                    }
                    return null;
                }
            }, new SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardAnswers>>() {
                @Override
                protected void onRefreshDataSuccess(List<NewOfferRewardAnswers> result) {
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    mList.clear();
                    if (result != null && result.size() > 0) {
                        mList.addAll(result);
                    }
                    CommitData();
                }

                @Override
                protected void onLoadMoreDataSuccess(List<NewOfferRewardAnswers> result) {
                    // Appending to mList first makes the next getLastID return the last id of this
                    // page. The result must be non-null here.
                    mList.addAll(result);
                    mAdapter.addDataList(onSetList(result));
                    mAdapter.finishLoadMore();
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onNoMoreData() {
                    mAdapter.finishLoadMore();
                    mAdapter.setLoadMoreEnable(false);
                }
            });
        }
    }

    private void CommitData() {
        // The adapter is rebuilt from scratch, dropping headers and rows before mList is added
        // back.
        mAdapter.clearHead();
        mAdapter.clearData();
        if (mList != null && mList.size() > 0) {
            mAdapter.cancelEmpty();
            mAdapter.addDataList(onSetList(mList));
            mAdapter.setLoadMoreEnable(true);
        } else {
            mAdapter.setLoadMoreEnable(false);
            // Load-more is disabled before the empty view shows, so an empty list never asks for a
            // next page.
            mAdapter.setEmpty(2, 0, 0);
        }
        mAdapter.notifyDataSetChanged();
        // The loading view hides whether or not data arrived.
        mLoadingWidget.setVisibility(View.GONE);
    }

    /**
     * Sets is_rewarder in place and returns the same list. Every item gets the same value, because
     * the check compares this fragment's user id with the signed-in id, not with each author. The
     * user id argument must be non-null.
     */
    private List<NewOfferRewardAnswers> onSetList(List<NewOfferRewardAnswers> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).is_rewarder = mUserId.equals(SettingsManagement.getUserId()) ? 1 : 0;
        }
        return list;
    }
}
