/*
 * Shows the signed-in user's reward questions and reward replies as a list that can be paged with
 * load-more. The list requests go to GetMyQuestionReplyListApi, which reports back through this
 * controller's callbacks. Those callbacks update the base class's shared mDataList, mAdapter and
 * mViewHandler, which is how results reach the screen. The inner MyRewardHolder binds each row
 * from the item's type, status, top flag and accept flag, and opens a detail or comment screen
 * when the row is tapped. Scroll activity posts the recycler view's attach state on the default
 * EventBus.
 */
package com.evneren.gugu.modules.offer_reward_detail.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.AttachUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.offer_reward_detail.OfferRewardDetailActivity;
import com.evneren.gugu.modules.offer_reward_detail.api.GetMyQuestionReplyListApi;
import com.evneren.gugu.modules.offer_reward_detail.model.MyQuestionReply;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的悬赏页面
 */

@Deprecated
public class MyRewardFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<MyQuestionReply> implements GetMyQuestionReplyListApi.IGetMyQuestionReplyListApiApi {
    /**
     * Built once per controller and holds the paging state, so this class only reacts to results
     * instead of tracking pages itself.
     */
    private GetMyQuestionReplyListApi mGetMyQuestionReplyListApi;

    public MyRewardFragmentController(Fragment fragment) {
        super(fragment);
        mGetMyQuestionReplyListApi = new GetMyQuestionReplyListApi(fragment.getActivity());
        // Registers this controller as the api's callback target, so every list result or failure
        // arrives in the callback methods below.
        mGetMyQuestionReplyListApi.setBankListCallback(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((RefreshAndLoadMoreFragment)getFragment()).getPtrrView().addOnScrollListener(new PullToRefreshRecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(recyclerView));
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(recyclerView));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is switched off again on every resume, so that gesture stays disabled
        // while this list is shown.
        mViewHandler.setRefreshEnable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getItemLayoutRes(int itemType) {
        // Every view type uses the same row layout, so itemType is not consulted.
        return R.layout.item_my_reward_list;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new MyRewardHolder(view);
    }

    @Override
    public void onRefresh() {
        mGetMyQuestionReplyListApi.refreshList();
    }

    @Override
    public void onLoadMore() {
        mGetMyQuestionReplyListApi.loadMoreList();
    }

    @Override
    public void onRefreshSuccess(List<MyQuestionReply> list) {
        // A refresh replaces the whole list rather than merging, and notifyDataSetChanged redraws
        // every row. An empty result still clears the old rows and then shows the reward_null
        // empty view.
        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        if (list.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.reward_null, 0);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<MyQuestionReply> list) {
        // Load-more appends after the existing rows. An empty page adds nothing but still ends the
        // load-more indicator.
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onNoMoreData() {
        // Ends both indicators, whichever request was running, and turns off load-more so no
        // further pages are requested.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String msg){
        // The message is not shown. Both indicators are stopped so neither keeps spinning, and
        // then the refresh-failure state is displayed.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    /**
     * One holder is kept per row view and reused for different items, so each bind step sets the
     * visibility and content of its view in every branch to avoid leftovers from the previous
     * item.
     */
    public class MyRewardHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MyQuestionReply> implements View.OnClickListener {
        /**
         * Any type other than 1 is treated as a reply when the content is bound, and as a question
         * when the result is bound; on click only 1 and 2 open anything.
         */
        private final int TYPE_QUESTION = 1;//悬赏问题
        private final int TYPE_REPLY = 2;//条漫回答

        /**
         * Compared with getStatus(); a value of 0 takes the final else branch in setTextTimeStyle.
         */
        private final int STATUS_UNPUBLISHED = 0;//未发布
        /**
         * Only a published item shows remaining time, and only a published item can get the top
         * styling.
         */
        private final int STATUS_PUBLISH = 1;//已发布
        private final int STATUS_OVER = 2;//已结束

        /**
         * Only 0 counts as not accepted; any other value is shown as accepted.
         */
        private final int ACCEPT_NO = 0;//未采纳
        private final int ACCEPT_YES = 1;//已采纳

        private final int IS_TOP = 1;//已置顶

        private ImageView mImageViewIcon;
        private TextView mTextViewContent;
        private TextView mTextViewTime;
        private TextView mTextViewResult;

        /**
         * One builder is shared by the time and result lines, so each use clears it first to drop
         * spans from the previous build.
         */
        private HtmlStringBuilder mHtmlStringBuilder;

        public MyRewardHolder(View itemView) {
            super(itemView);
            mImageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            mTextViewContent = (TextView) itemView.findViewById(R.id.textViewContent);
            mTextViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            mTextViewResult = (TextView) itemView.findViewById(R.id.textViewResult);
            mHtmlStringBuilder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
            // The holder handles its own row's clicks and reads the item back from the view tag.
            itemView.setOnClickListener(this);
        }

        /**
         * The item is stored as the view tag so onClick gets the bound item without looking up the
         * adapter position.
         */
        @Override
        public void setData(MyQuestionReply data) {
            //为了获取item数据
            itemView.setTag(data);

            //设置文本信息
            setTextContent(data);
            //设置时间信息
            setTextTimeStyle(data);
            //设置采纳结果
            setTextResultStyle(data);
        }

        //设置文本信息
        private void setTextContent(MyQuestionReply data){
            // For example, type 1 gets the ask icon and question_desc, while type 2 or any other
            // value gets the answer icon and comment_content.
            mImageViewIcon.setImageResource((data.getType() == TYPE_QUESTION) ? R.drawable.yhzy_ask_44 : R.drawable.yhzy_answer_44);
            mTextViewContent.setText((data.getType() == TYPE_QUESTION) ? data.getQuestion_desc():data.getComment_content());
        }

        //设置采纳结果
        private void setTextResultStyle(MyQuestionReply data){
            //如果是条漫回答
            if (data.getType() == TYPE_REPLY) {
                // Replies always show the result line, with an icon and grey text when not
                // accepted or a highlighted icon and text when accepted.
                mTextViewResult.setVisibility(View.VISIBLE);
                mHtmlStringBuilder.clear();
                //显示未采纳
                if (data.getHas_accept() == ACCEPT_NO) {
                    mTextViewResult.setText(
                            mHtmlStringBuilder.appendDrawable(R.drawable.icon_caina_nor_26)
                                    .appendSpace()
                                    .appendColorStr("#999999", mViewHandler.getActivity().getString(R.string.fragment_user_mmy_reward_accept_no))
                                    .build());
                } else {
                    //显示已采纳
                    mTextViewResult.setText(
                            mHtmlStringBuilder.appendDrawable(R.drawable.icon_caina_pre_26)
                                    .appendSpace()
                                    .appendColorStr("#fc6970", mViewHandler.getActivity().getString(R.string.fragment_user_mmy_reward_accept_yes))
                                    .build());
                }
                //如果是悬赏提问
            } else {
                //未被采纳
                if (data.getHas_accept() == ACCEPT_NO) {
                    // An unaccepted question hides the result line entirely instead of showing a
                    // "not accepted" label.
                    mTextViewResult.setVisibility(View.GONE);
                    //已被采纳
                } else {
                    mTextViewResult.setVisibility(View.VISIBLE);
                    mHtmlStringBuilder.clear();
                    // The text is built as a fixed prefix string, then the nickname in the accent
                    // colour, then a fixed suffix string.
                    mTextViewResult.setText(
                            mHtmlStringBuilder.appendColorStr("#222222", mViewHandler.getActivity().getString(R.string.fragment_user_mmy_reward_accept_nickname_a))
                                    .appendColorStr("#fc6970", data.getNickname())
                                    .appendColorStr("#222222", mViewHandler.getActivity().getString(R.string.fragment_user_mmy_reward_accept_nickname_b))
                                    .build());
                }
            }
        }

        //设置时间信息
        private void setTextTimeStyle(MyQuestionReply data){
            // Set visible first because a reused row may have been hidden by the final branch for
            // an earlier item.
            mTextViewTime.setVisibility(View.VISIBLE);
            mHtmlStringBuilder.clear();
            //进行中且置顶
            if (IS_TOP == data.getIs_top() && STATUS_PUBLISH == data.getStatus()) {
                mTextViewTime.setText(mHtmlStringBuilder
                        .appendDrawable(R.drawable.icon_time_short_24)
                        .appendSpace()
                        .appendColorStr("#ffaf25", data.getRemaining_time())
                        .build());
                //进行中但没置顶
            } else if (STATUS_PUBLISH == data.getStatus()) {
                mTextViewTime.setText(mHtmlStringBuilder
                        .appendDrawable(R.drawable.icon_time_long_24)
                        .appendSpace()
                        .appendColorStr("#999999", data.getRemaining_time())
                        .build());
                //已结束
            } else if (STATUS_OVER == data.getStatus()) {
                mTextViewTime.setText(mHtmlStringBuilder
                        .appendDrawable(R.drawable.icon_time_end_24)
                        .appendSpace()
                        .appendColorStr("#bdbdbd",mViewHandler.getActivity().getString(R.string.match_time_end))
                        .build());
            } else {
                mTextViewTime.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag was set in setData, so every bound row carries its current item.
            MyQuestionReply data = (MyQuestionReply) v.getTag();
            // The switch has no default, so a type other than 1 or 2 ignores the click.
            switch (data.getType()) {
                case TYPE_QUESTION:
                    // The id comes as a string and Integer.parseInt throws NumberFormatException
                    // if it is not a decimal integer.
                    OfferRewardDetailActivity.open(mViewHandler.getActivity(), Integer.parseInt(data.getReward_question_id()));
                    break;
                case TYPE_REPLY:
                    CommentActivity.openH5Reward(mViewHandler.getActivity(), data.getComic_id(), "0", data.getUser_id());
                    break;
            }
        }
    }
}
