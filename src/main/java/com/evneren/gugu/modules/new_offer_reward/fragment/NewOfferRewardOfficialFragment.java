/*
 * Shows one reward question: a single header row in a RecyclerView built from the question info,
 * two answer-list tabs in a ViewPager, and a bottom button whose text, background, visibility and
 * click action depend on the question status and the viewer's permission data. onViewCreated wires
 * the views and renders the info passed in the arguments through CommitData. Pull-to-refresh, the
 * loading widget's retry and every RewardAnswerEvent go through onRequest, which refetches the
 * info and renders it again through CommitData. The fragment stays registered on the default
 * EventBus from onViewCreated to onDestroyView, and an edit request arriving as a
 * NewOfferRewardEvent opens the answer editor.
 */
package com.evneren.gugu.modules.new_offer_reward.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDetailApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardDetailApi;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardOfficialHeaderRegister;
import com.evneren.gugu.modules.reward.RewardAnswerEvent;
import com.evneren.gugu.modules.weibo.ImaginationAnswerPublishActivity;
import com.evneren.gugu.modules.weibo.presenter.ImaginationAnswerPublishActivityPresenter;
import com.evneren.gugu.modules.weibo.presenter.ModifyImaginationAnswerActivityPresenter;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewOfferRewardOfficialFragment extends BaseFragment{

    /**
     * Question id read from the arguments; it is sent to the API and handed to both answer tabs.
     */
    private String mQuestionId;
    /**
     * Starts as the argument object and is replaced on each successful fetch; while it is null,
     * CommitData renders nothing from it.
     */
    private NewOfferRewardQuestionInfoVal mData;
    private EmptyRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private ComicLoadingWidget mLoadingWidget;
    private ViewPager mViewPager;
    private MPagerSlidingTabStrip mTabStrip;
    private TextView mBtn;

    /**
     * Stays null until the first onRequest creates it.
     */
    protected INewOfferRewardDetailApi mApi;

    /**
     * Null until onCreateFragment first runs; an entry's index equals its ViewPager position,
     * which is how a refresh finds the visible tab.
     */
    private List<Fragment> fragmentList;


    /**
     * The bundle keys here must match the ones read in onViewCreated, so the fragment has to be
     * built through this method.
     */
    public static NewOfferRewardOfficialFragment newInstance(String question_id, NewOfferRewardQuestionInfoVal obj) {
        NewOfferRewardOfficialFragment fragment = new NewOfferRewardOfficialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reward_question_id", question_id);
        bundle.putSerializable("obj_type", obj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_offer_reward_official, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here pairs with unregister in onDestroyView, so events are only handled
        // while the view exists.
        EventBus.getDefault().register(this);
        // getArguments() is dereferenced directly, so missing arguments throw here.
        mQuestionId = getArguments().getString("reward_question_id");
        mData = (NewOfferRewardQuestionInfoVal) getArguments().getSerializable("obj_type");

        mRecyclerView = (RecyclerView)view.findViewById(R.id.header);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new EmptyRecyclerAdapter();;
        // The header register draws the info object that CommitData places in the adapter.
        mAdapter.addRegister(new NewOfferRewardOfficialHeaderRegister());
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (ChuManRefreshLayout)view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The refetch starts 500 ms after the pull gesture instead of immediately.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        onRequest();
                    }
                }, 500);
            }
        });

        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        // Loading state on first display; onFail later switches it to setComicLoading(1, 0, 0),
        // and the retry listener resets it to (0, 0, 0) before requesting again.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                onRequest();
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTabStrip = (MPagerSlidingTabStrip) view.findViewById(R.id.tabStrip);

        mBtn = (TextView)view.findViewById(R.id.btn);

        ((AppBarLayout)view.findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded. Any negative offset, for
                // example -120 once it starts to collapse, turns pull-to-refresh off, so downward
                // drags scroll the app bar instead.
                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnableRefresh(true);
                    mSwipeRefreshLayout.setEnableOverScroll(false);
                } else {
                    mSwipeRefreshLayout.setEnableRefresh(false);
                    mSwipeRefreshLayout.setEnableOverScroll(false);
                }
            }
        });

        // The first render uses only the argument data, with no network request; a null argument
        // only hides the loading widget.
        CommitData();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onQuestionChanged(RewardAnswerEvent event) {
        onRequest();
    }

    public void onRequest() {

        if(mApi == null){
            mApi = new NewOfferRewardDetailApi();
        }
        mApi.getRewardQuestionInfo(mQuestionId, new SingleTypeCallback<NewOfferRewardQuestionInfoVal>(getActivity()) {
            @Override
            public void onSuccess(NewOfferRewardQuestionInfoVal data) {
                // CommitData also hides the loading widget and ends the refresh.
                mData = data;
                CommitData();
            }

            @Override
            public void onFail(String message) {
                // Stops the refresh spinner and shows the widget's retry state.
                mSwipeRefreshLayout.finishRefreshing();
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }

    private void onCreateFragment() {
        // Title order must match the order in which the tab fragments are added below.
        String[] titles = {"最新", "最热"};
        fragmentList = new ArrayList<>();
        // Reads mData.info, so this needs mData set; CommitData only calls it inside its null
        // check.
        fragmentList.add(NewOfferRewardAnswerFragment.newInstance(mQuestionId, 1, mData.info.user_id));
        fragmentList.add(NewOfferRewardAnswerFragment.newInstance(mQuestionId, 2, mData.info.user_id));
        mViewPager.setAdapter(new ViewPagerStateFragmentAdapter(getChildFragmentManager(), titles, fragmentList,  getActivity()));
        // A limit equal to the tab count (2) keeps both pages alive, so switching tabs does not
        // rebuild either one.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mTabStrip.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Puts mData.info into the header, then either rebuilds the tabs or refetches the visible one,
     * and then sets up the bottom button. Whether or not mData is null, it always ends by hiding
     * the loading widget and finishing the refresh.
     */
    private void CommitData() {
        if(mData != null) {
            // Clearing first leaves the header with exactly one item after every render.
            mAdapter.clearData();
            mAdapter.addData(mData.info);
            mAdapter.notifyDataSetChanged();

            // Outside a pull (first render, retry, event) the tabs are rebuilt. During a pull,
            // only the visible tab's onRequest runs and the pager stays as it is; the cast holds
            // because onCreateFragment adds only NewOfferRewardAnswerFragment instances.
            if(!mSwipeRefreshLayout.isRefreshing()) {
                onCreateFragment();
            }
            else {
                if(fragmentList != null && fragmentList.size() > 0) {
                    ((NewOfferRewardAnswerFragment) fragmentList.get(mViewPager.getCurrentItem())).onRequest();
                }
            }

            // Default text with no click action; only permission type 2 with status 1 replaces
            // them below.
            mBtn.setText("已结束");
            mBtn.setOnClickListener(null);
            // Status 2 clears the drawable and uses a flat grey color; every other status uses the
            // rounded selector drawable.
            if(mData.info.status == 2) {
                mBtn.setBackgroundResource(0);
                mBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_bdbdbd));
            }
            else {
                mBtn.setBackgroundColor(Color.TRANSPARENT);
                mBtn.setBackgroundResource(R.drawable.selector_round_rect_corner_2dp_nor_fc6970_other_e84d55);
            }

            // Type 1 hides the button and drops the bottom margin, type 2 shows it and reserves
            // 50dp, and any other type leaves visibility and margin as they were.
            if(mData.permiss.type == 1) {
                mBtn.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
                lp.bottomMargin = 0;
            }
            else if(mData.permiss.type == 2) {
                mBtn.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)mSwipeRefreshLayout.getLayoutParams();
                lp.bottomMargin = ScreenUtil.dpToPx(50);

                if(mData.info.status == 1) {
                    // No answer id means the viewer has not answered yet, so the button offers to
                    // publish one; otherwise it opens that answer.
                    if(TPUtil.isStrEmpty(mData.permiss.answer_id)) {
                        mBtn.setText("我也要拿悬赏");
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Viewers who are not registered are sent to the welcome screen
                                // instead.
                                if(Settings.isRegistered()) {
                                    // reward_question_id has to be numeric, or Long.parseLong
                                    // throws a NumberFormatException on the click.
                                    ImaginationAnswerPublishActivity.createAnswerForResult(getActivity(), ImaginationAnswerPublishActivityPresenter.class, Long.parseLong(mData.info.reward_question_id));
                                } else {
                                    WelcomeActivity.openWelcome(getActivity(), true);
                                }
                            }
                        });
                    }
                    else {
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
        }

        // Reached even when mData is null, so a null result still clears the loading state.
        mLoadingWidget.setVisibility(View.GONE);
        mSwipeRefreshLayout.finishRefreshing();
    }

    @Subscribe
    public void onResult(NewOfferRewardEvent event) {
        // Only this event type is handled; the cast requires event.data to be a
        // NewOfferRewardAnswers.
        if(event.type.equals("on_edit_reward_answer")) {
            NewOfferRewardAnswers answers = (NewOfferRewardAnswers) event.data;
            ImaginationAnswerPublishActivity.modifyAnswerForResult(getActivity(), ModifyImaginationAnswerActivityPresenter.class, answers);
        }
    }
}
