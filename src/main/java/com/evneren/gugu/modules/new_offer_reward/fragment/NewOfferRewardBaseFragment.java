/*
 * Shows a reward question with its answers as a header row plus a paged list, and sets up the
 * bottom action button from the question's status and the viewer's permission. onCreateView reads
 * the arguments, builds the adapter and loads the first answer page. A pull-to-refresh, a loading
 * retry or a RewardAnswerEvent calls onRequest, which fetches the question info and then reloads
 * the answers through initListRequest. Each successful first page ends in CommitData, which
 * rebuilds the adapter rows and the button. EventBus delivers accept, like and edit events to
 * onResult from onCreateView until onDestroy, and mIsStart limits which instance opens editors or
 * sends like requests.
 */
package com.evneren.gugu.modules.new_offer_reward.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDetailApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardDetailApi;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardCommentRegister;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardHeaderRegister;
import com.evneren.gugu.modules.reward.RewardAnswerEvent;
import com.evneren.gugu.modules.reward.answer.RewardAnswerActivity;
import com.evneren.gugu.modules.weibo.ImaginationAnswerPublishActivity;
import com.evneren.gugu.modules.weibo.presenter.ImaginationAnswerPublishActivityPresenter;
import com.evneren.gugu.modules.weibo.presenter.ModifyImaginationAnswerActivityPresenter;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewOfferRewardBaseFragment extends BaseFragment {

    /**
     * Holds only the first page from the last refresh callback. CommitData copies it into the
     * adapter, while load-more pages go straight into the adapter and never into this list.
     */
    private List<NewOfferRewardAnswers> mList;
    /**
     * Protected so a subclass can build its own adapter in onSetAdapter, which has to assign this
     * field before onCreateView passes it to the RecyclerView.
     */
    protected LoadMoreRecyclerAdapter mAdapter;

    private String mQuestionId;
    /**
     * Starts as the serialized argument and is replaced by each successful question-info request.
     * CommitData, onSetList and onResult read its info and permiss fields.
     */
    private NewOfferRewardQuestionInfoVal mData;
    private TextView mBtn;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * Created on first use by onRequest or initListRequest. The same instance serves the first
     * page and later pages, so getAnswerListNext continues the list that getAnswerList started.
     */
    protected INewOfferRewardDetailApi mApi;
    protected RecyclerView mRecyclerView;
    /**
     * True between onStart and onStop. It gates which instance opens the edit screen and which one
     * sends the like request to the server.
     */
    private boolean mIsStart;

    /**
     * The bundle keys here must match the ones onCreateView reads back. The question object goes
     * in through putSerializable, so it is restored from the bundle rather than shared by
     * reference.
     */
    public static NewOfferRewardBaseFragment newInstance(String reward_question_id, NewOfferRewardQuestionInfoVal obj) {
        NewOfferRewardBaseFragment fragment = new NewOfferRewardBaseFragment();
        Bundle args = new Bundle();
        args.putString("reward_question_id", reward_question_id);
        args.putSerializable("obj_type", obj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The subscription covers onQuestionChanged and onResult from here until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_new_offer_reward_base, container, false);
        mQuestionId = getArguments().getString("reward_question_id");
        mData = (NewOfferRewardQuestionInfoVal) getArguments().getSerializable("obj_type");
        mSwipeRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull. The refresh indicator stays until
                // CommitData or a failed request calls finishRefreshing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRequest();
                    }
                }, 500);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Must run before setAdapter on the next line, because it is what assigns mAdapter.
        onSetAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mBtn = (TextView) view.findViewById(R.id.btn);
        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // The loading widget stays over the list until CommitData hides it after a successful
        // first page.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View loadingView) {
                // A retry goes through onRequest, so the question info is fetched again before the
                // answers.
                onRequest();
            }
        });
        // The first answer load uses the question info passed in the arguments. That info is not
        // refetched until a refresh, a retry or a RewardAnswerEvent.
        initListRequest();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStart = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStart = false;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any RewardAnswerEvent reloads the whole screen, whatever the event holds.
     */
    @Subscribe
    public void onQuestionChanged(RewardAnswerEvent event) {
        onRequest();
    }

    @Subscribe
    public void onResult(NewOfferRewardEvent event) {
        // Only a started, visible fragment handles an edit event, so when several instances are
        // alive only the one on screen opens an editor. A question of info.type 4 uses the
        // imagination editor, and every other type uses the reward answer editor.
        if (event.type.equals("on_edit_reward_answer") && mIsStart && isVisible()) {
            NewOfferRewardAnswers answers = (NewOfferRewardAnswers) event.data;
            if (mData.info.type == 4) {
                ImaginationAnswerPublishActivity.modifyAnswerForResult(getActivity(), ModifyImaginationAnswerActivityPresenter.class, answers);
            } else {
                RewardAnswerActivity.openModifyForResult(getActivity(), answers);
            }
        }
        // The data is the accepted answer id. Only the first row with that id gets is_accept = 1,
        // and its adapter position is the data index plus one header row. For example, data index
        // 0 refreshes item 1.
        if (event.type.equals(NewOfferRewardActionApi.ACCEPT_REWARD_QUESTION)) {
            String str = (String) event.data;
            if (mAdapter.getData() != null) {
                for (int j = 0; j < mAdapter.getData().size(); j++) {
                    if (mAdapter.getData().get(j) instanceof NewOfferRewardAnswers) {
                        NewOfferRewardAnswers answers = (NewOfferRewardAnswers) mAdapter.getData().get(j);
                        if (str.equals(answers.answer_id)) {
                            answers.is_accept = 1;
                            mAdapter.notifyItemChanged(j + 1);
                            break;
                        }
                    }
                }
            }
        }
        // The local row is updated before the request is sent, so the count changes right away.
        // The position adds the header count: with one header, data index 2 refreshes adapter item
        // 3.
        if (event.type.equals(NewOfferRewardActionApi.ADD_ANSWER_LIKE)) {
            NewOfferRewardAnswers answers = (NewOfferRewardAnswers) event.data;
            if (mAdapter.getData() != null) {
                for (int j = 0; j < mAdapter.getData().size(); j++) {
                    if (mAdapter.getData().get(j) instanceof NewOfferRewardAnswers) {
                        NewOfferRewardAnswers answers1 = (NewOfferRewardAnswers) mAdapter.getData().get(j);
                        if (answers.answer_id.equals(answers1.answer_id)) {
                            answers1.has_like = 1;
                            // like_num is kept as a String, so it is parsed, incremented and
                            // written back. For example, "12" becomes "13".
                            answers1.like_num = String.valueOf(TypeParseUtil.parseInt(answers1.like_num) + 1);
                            mAdapter.notifyItemChanged(j + mAdapter.getHeadList().size());
                            break;
                        }
                    }
                }
                // Every subscribed instance updates its own matching row, but only started ones
                // send the like request.
                if (mIsStart) {
                    new NewOfferRewardActionApi().addAnswerLikeRequest(answers.answer_id);
                }
            }
        }
    }

    /**
     * The load-more listener does nothing until mApi exists. The two registers are how the adapter
     * maps header and answer items to their views.
     */
    protected void onSetAdapter() {
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mApi != null) {
                    mApi.getAnswerListNext();
                }
            }
        });
        mAdapter.addRegister(new NewOfferRewardCommentRegister());
        mAdapter.addRegister(new NewOfferRewardHeaderRegister());
    }

    /**
     * Turns off load more on success so no next-page request runs against the list being reloaded.
     * CommitData turns it back on if the new first page has answers.
     */
    public void onRequest() {
        if (mApi == null) {
            mApi = new NewOfferRewardDetailApi();
        }
        mApi.getRewardQuestionInfo(mQuestionId, new SingleTypeCallback<NewOfferRewardQuestionInfoVal>(getActivity()) {
            @Override
            public void onSuccess(NewOfferRewardQuestionInfoVal data) {
                mAdapter.setLoadMoreEnable(false);
                mData = data;
                initListRequest();
            }

            @Override
            public void onFail(String desc) {
                mSwipeRefreshLayout.finishRefreshing();
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }

    private void initListRequest() {
        if (mApi == null) {
            mApi = new NewOfferRewardDetailApi();
        }
        mApi.getAnswerList(mQuestionId, new SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardAnswers>>() {
            @Override
            protected void onRefreshDataSuccess(List<NewOfferRewardAnswers> data) {
                // A non-empty page replaces the stored answers. An empty page clears them and
                // shows the empty state.
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
                if (data != null && data.size() > 0) {
                    mList.addAll(onSetList(data));
                    mAdapter.cancelEmpty();
                } else {
                    mAdapter.setEmpty(2, 0, 0);
                }
                CommitData();
            }

            @Override
            protected void onLoadMoreDataSuccess(List<NewOfferRewardAnswers> data) {
                // A non-null page gets is_rewarder set by onSetList and is appended after the rows
                // already shown.
                if (data != null) {
                    mAdapter.addDataList(onSetList(data));
                    mAdapter.finishLoadMore();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onNoMoreData() {
                // Load more stays off until the next CommitData that has answers turns it back on.
                mAdapter.finishLoadMore();
                mAdapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String str) {
                // The base callback's failure handling runs first, then the refresh indicator is
                // cleared and the loading widget is shown.
                super.onFail(e, str);
                mSwipeRefreshLayout.finishRefreshing();
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }

    /**
     * Rebuilds the bottom button and every adapter row from mData and mList. Nothing happens while
     * mData is null, and in that case the refresh indicator and loading widget are left as they
     * are.
     */
    protected void CommitData() {
        if (mData != null) {
            // The default label and the cleared listener apply to every case that the checks below
            // do not override, so a listener from an earlier refresh never survives.
            mBtn.setText("已结束");
            mBtn.setOnClickListener(null);

            if (mData.info.status == 2) {
                // The drawable is removed first so that the plain colour set next is what shows.
                // In the other branch the drawable replaces the transparent colour.
                mBtn.setBackgroundResource(0);

                mBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_bdbdbd));
            } else {
                mBtn.setBackgroundColor(Color.TRANSPARENT);
                mBtn.setBackgroundResource(R.drawable.selector_round_rect_corner_2dp_nor_fc6970_other_e84d55);
            }
            // permiss.type values other than 1 and 2 leave the button's visibility and the list
            // margin as an earlier call set them.
            if (mData.permiss.type == 1) {
                mBtn.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams()).bottomMargin = 0;
            } else if (mData.permiss.type == 2) {
                mBtn.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams()).bottomMargin = ScreenUtil.dpToPx(50f);
                // The button gets an action only when info.status is 1. An empty permiss.answer_id
                // offers to post an answer, and otherwise the button opens the viewer's existing
                // answer.
                if (mData.info.status == 1) {
                    if (TPUtil.isStrEmpty(mData.permiss.answer_id)) {
                        mBtn.setText("我也要拿悬赏");
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unregistered users are sent to the welcome screen instead of an
                                // answer editor.
                                if (Settings.isRegistered()) {
                                    if (mData.info.type == 4) {
                                        // Type 4 parses the question id with Long.parseLong, which
                                        // throws NumberFormatException on a non-numeric id. Other
                                        // types parse it with TypeParseUtil.parseInt.
                                        ImaginationAnswerPublishActivity.createAnswerForResult(getActivity(), ImaginationAnswerPublishActivityPresenter.class, Long.parseLong(mData.info.reward_question_id));
                                    } else {
                                        RewardAnswerActivity.openForResult(getActivity(), RewardType.valueOf(mData.info.type), TypeParseUtil.parseInt(mData.info.reward_question_id));
                                    }
                                } else {
                                    WelcomeActivity.openWelcome(getActivity(), true);
                                }
                            }
                        });
                    } else {
                        mBtn.setText("我的回答");
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewOfferRewardAnswerDetailActivity.open(getContext(), mData.permiss.answer_id);
                            }
                        });
                    }
                }
            }

            // The header and data are cleared before being re-added, so repeated refreshes do not
            // duplicate rows. The header item is mData.info.
            mAdapter.clearHead();
            mAdapter.clearData();
            mAdapter.addHead(mData.info);

            // Load more is turned on only when the first page had answers. An empty page keeps the
            // empty state set in onRefreshDataSuccess.
            if (mList != null && mList.size() > 0) {
                mAdapter.addDataList(onSetList(mList));
                mAdapter.setLoadMoreEnable(true);
            }
            mAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.finishRefreshing();
            mLoadingWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Edits the given list in place and returns the same list. Every answer gets is_rewarder 1
     * when the question's user_id equals the current user id, and 0 otherwise. For example, a
     * question owned by user "42" viewed by user "42" marks all answers 1.
     */
    private List<NewOfferRewardAnswers> onSetList(List<NewOfferRewardAnswers> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).is_rewarder = mData.info.user_id.equals(SettingsManagement.getUserId()) ? 1 : 0;
        }
        return list;
    }
}
