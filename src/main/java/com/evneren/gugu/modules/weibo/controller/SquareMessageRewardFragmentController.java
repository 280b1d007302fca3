/*
 * Shows reward-question messages as a list that can be refreshed and paged. onActivityCreated
 * creates the shared HtmlStringBuilder and the request object. onRefresh and onLoadMore pass this
 * controller to that request as its callback, and the success callbacks replace or append
 * mDataList before notifying mAdapter. Each row is bound by the inner item holder, which picks the
 * icon, title colour, status text, time line, red dot and answer panel from the item's type,
 * has_new, is_top and status fields. Tapping a row opens its question, tapping its answer panel
 * opens the answer, and either tap clears has_new locally and rebinds that row.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardDownLoadItem;
import com.evneren.gugu.modules.weibo.domain.AcceptInfo;
import com.evneren.gugu.modules.weibo.domain.AnswerInfo;
import com.evneren.gugu.modules.weibo.domain.SquareMessageReward;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class SquareMessageRewardFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SquareMessageReward>
        implements IRefreshAndLoadMoreApiCallback.IListCallback<List<SquareMessageReward>> {

    public SquareMessageRewardFragmentController(Fragment fragment) {
        super(fragment);
    }
    /**
     * Assigned in onActivityCreated. onRefresh and onLoadMore dereference it, so neither may run
     * before that call.
     */
    private IRefreshAndLoadMoreApiCallback request;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One builder is shared by every row holder. setRewardStatusOverdue clears it before each
        // use, so text from an earlier row does not carry over.
        builder = new HtmlStringBuilder();
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);

        request = ApiProviders.provideSquareMessageRewardApi(mViewHandler.getActivity());
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View v, int viewType) {
        // Every view type gets the same holder, and getItemLayoutRes returns one layout for every
        // view type.
        return new SquareMessageRewardItemHolder(v);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Draws no line. Each item gets a 0.5dp bottom gap that shows the recycler's color_f2f2f2
        // background set in onActivityCreated.
        return new RecyclerView.ItemDecoration() {
            int dividerHeight = ScreenUtil.dpToPx(0.5f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerHeight);
            }
        };
    }

    @Override
    public void onRefresh() {
        // The request is sent only once mAdapter exists; before that the refresh call is dropped.
        if (mAdapter != null){
            request.refresh(this);
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore(this);
    }

    @Override
    public void onRefreshDataSuccess(@Nullable List<SquareMessageReward> data) {
        // Refresh replaces the list. Because it is cleared first, a null or empty result leaves
        // the list empty, and the empty_ty placeholder is shown after the adapter is notified.
        mDataList.clear();
        if (data != null && data.size() > 0){
            mDataList.addAll(data);
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        if (data == null || data.size() == 0){
            mViewHandler.setEmptyViewLoading(R.drawable.empty_ty, 0);
        }
    }

    @Override
    public void onLoadMoreDataSuccess(@Nullable List<SquareMessageReward> data) {
        // Load-more appends. A null or empty page adds nothing but still ends the loading state
        // and notifies the adapter.
        if (data != null && data.size() > 0){
            mDataList.addAll(data);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(@NonNull String message) {
        // This controller is the callback for both refresh and loadMore, so this one handler
        // serves failures from both. The message text is not shown.
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onNoMoreData() {
        // Turns off further load-more requests, and nothing in this class turns it back on.
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_square_message_reward;
    }



    private HtmlStringBuilder builder;
    /**
     * Binds one SquareMessageReward to an item_square_message_reward row and handles its taps.
     * Holders are recycled, so every path through setData sets the red dot and answer panel
     * visibility, overwriting what an earlier item left.
     */
    private class SquareMessageRewardItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SquareMessageReward> implements View.OnClickListener {
        private ImageView ivIcon;
        private TextView tvText;
        private TextView tvStatus;
        private TextView tvTime;
        private TextView tvRedDot;
        private NewOfferRewardDownLoadItem ivImg;
        private ConstraintLayout clContentAnswer;
        private SimpleDraweeView sdvAnswerImg;
        private TextView tvAnswer;

        public SquareMessageRewardItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvText = itemView.findViewById(R.id.tv_text);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvRedDot = itemView.findViewById(R.id.tv_red_dot);
            ivImg = itemView.findViewById(R.id.iv_img);
            clContentAnswer = itemView.findViewById(R.id.cl_content_answer);
            sdvAnswerImg = itemView.findViewById(R.id.sdv_img);
            tvAnswer = itemView.findViewById(R.id.tv_answer);

            // The whole row and the answer panel both report to onClick, which tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            clContentAnswer.setOnClickListener(this);
        }

        /**
         * Passed with the answer image URL to TPUtil.parseImgUrl as its two size arguments.
         */
        private int size100 = ScreenUtil.dpToPx(100);
        private int size64 = ScreenUtil.dpToPx(64);

        @Override
        public void setData(SquareMessageReward data) {
            mData = data;

            // The accepted image is set before, and independently of, the status branches below.
            setAcceptImg(data);

            int type = data.getType();
            switch (type) {
                // Type 1 and any unknown type share the suggest icon. For accepted items,
                // setRewardStatusOverdue may set the icon again.
                case 1:
                default:
                    ivIcon.setImageResource(R.drawable.icon_suggest_50);
                    break;
                case 2:
                    ivIcon.setImageResource(R.drawable.icon_ps_50);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.icon_cover_50);
                    break;

            }


            tvText.setText(data.getQuestion_desc());

            // Example: has_new=1, status=2, type=1 takes the else branch. The red dot shows and
            // the title turns grey. The status reads accept_a, then the acceptor's nickname in
            // orange, then accept_answer_b. The time is hidden and the answer panel is filled by
            // setAnswerContent.
            if (data.getHas_new() == 1){
                if (data.getStatus() == 1){
                    //新问题
                    setRewardStatusDoing(data);
                }else {
                    tvRedDot.setVisibility(View.VISIBLE);
                    setRewardStatusOverdue(data);
                }

                // 设置答案
                setAnswerContent(data);
            }else {
                //正常
                if (data.getIs_top() == 1){
                    // Pinned items (is_top=1) show the status_over text in red and the time with
                    // the clock icon, whatever their status value.
                    tvStatus.setText(mViewHandler.getActivity().getString(R.string.activity_square_message_reward_status_over));
                    tvText.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_222222));
                    tvStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
                    clContentAnswer.setVisibility(View.GONE);
                    tvRedDot.setVisibility(View.GONE);
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(data.getTime());
                    tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_search_time, 0,0 ,0);
                }else {
                    tvRedDot.setVisibility(View.GONE);
                    clContentAnswer.setVisibility(View.GONE);

                    // Status 1 with nothing new shows empty status text and the time only. Other
                    // statuses reuse the overdue styling, with the red dot and answer panel
                    // already hidden above.
                    if (data.getStatus() == 1){
                        tvText.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_222222));
                        tvStatus.setText("");
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(data.getTime());
                        tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_search_time, 0,0 ,0);
                    }else {
                        setRewardStatusOverdue(data);
                    }
                }
            }
        }

        /**
         * Only the first image of the accept info's list is shown, wrapped in a new
         * NewOfferRewardInfo because NewOfferRewardDownLoadItem.setData takes that type. A null
         * item, null accept info, null list or empty list hides the view.
         */
        private void setAcceptImg(SquareMessageReward data) {
            if (data != null
                    && data.getAccept_info() != null
                    && data.getAccept_info().getImg_obj_list() != null
                    && data.getAccept_info().getImg_obj_list().size() > 0
                    ){

                NewOfferRewardQuestionInfoVal.NewOfferRewardInfo rewardInfo = new NewOfferRewardQuestionInfoVal.NewOfferRewardInfo();
                rewardInfo.question_img_list = new ArrayList<>();
                rewardInfo.question_img_list.add(data.getAccept_info().getImg_obj_list().get(0));

                ivImg.setData(rewardInfo);
                ivImg.setVisibility(View.VISIBLE);
            }else {
                ivImg.setVisibility(View.GONE);
            }
            // Applied on every bind, whether the view was just shown or hidden.
            ivImg.setPadding(ScreenUtil.dpToPx(-12), 0, 0, 0);
        }

        private void setAnswerContent(SquareMessageReward data) {
            if (data.getAnswer_info() != null){
                AnswerInfo answer_info = data.getAnswer_info();
                // The panel is hidden only when both the image URL and the text are empty. If
                // either is present the panel shows, and the missing part is hidden or blanked so
                // a recycled row keeps no old image or text.
                if (TextUtils.isEmpty(answer_info.getImg_url())
                        && TextUtils.isEmpty(answer_info.getContent())){
                    clContentAnswer.setVisibility(View.GONE);
                }else {
                    clContentAnswer.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(answer_info.getImg_url())){
                        sdvAnswerImg.setVisibility(View.GONE);
                    }else {

                        sdvAnswerImg.setVisibility(View.VISIBLE);
                        sdvAnswerImg.setImageURI(TPUtil.parseImgUrl(answer_info.getImg_url(), size100, size64, R.drawable.img5));
                    }

                    if (TextUtils.isEmpty(answer_info.getContent())){
                        tvAnswer.setText("");
                    }else {
                        tvAnswer.setText(answer_info.getContent());
                    }
                }
            }else {
                clContentAnswer.setVisibility(View.GONE);
            }
        }

        /**
         * Greys the title and drops the time icon, then styles the status by value. Status 2 is
         * accepted, 3 is timed out without acceptance and 4 has no answers. Any other status
         * leaves the status text and time line as they already were.
         */
        private void setRewardStatusOverdue(SquareMessageReward data) {
            tvText.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));//标题颜色变成灰色
            tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 ,0);//时间icon消失

            switch (data.getStatus()) {
                default:
                    break;
                // The shared builder is cleared first; otherwise it would still hold the previous
                // row's text.
                case 2:
                    //已采纳
                    builder.clear();
                    tvStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));

                    AcceptInfo accept_info = data.getAccept_info();
                    // Falls back to the gugu_noname string when accept info is null or its
                    // nickname is empty.
                    String nickname = mViewHandler.getActivity().getString(R.string.gugu_noname);
                    if (accept_info != null){
                        if (!StringUtil.isEmpty(accept_info.getNickname()))
                            nickname = accept_info.getNickname();
                    }
                    String substr = "";
                    // Picks the trailing text and resets the icon for each type. An unknown type
                    // leaves substr empty and keeps the icon set in setData.
                    switch (data.getType()){
                        case 1:
                            ivIcon.setImageResource(R.drawable.icon_suggest_50);
                            substr  = mViewHandler.getActivity().getResources().getString(R.string.activity_square_message_reward_status_accept_answer_b);;
                            break;
                        case 2:
                            ivIcon.setImageResource(R.drawable.icon_ps_50);
                             substr  = mViewHandler.getActivity().getResources().getString(R.string.activity_square_message_reward_status_accept_img_b);;
                            break;
                        case 3:
                            substr  = mViewHandler.getActivity().getResources().getString(R.string.activity_square_message_reward_status_accept_b);
                            ivIcon.setImageResource(R.drawable.icon_cover_50);
                            break;
                        default:

                    }

                    // The status reads accept_a, then the nickname coloured #ff7900, then the
                    // per-type suffix.
                    tvStatus.setText(
                            builder

                                    .appendStr(mViewHandler.getActivity().getResources().getString(R.string.activity_square_message_reward_status_accept_a))
                                    .appendColorStr("#ff7900", nickname)
                                    .appendStr(substr)
                                    .build()
                    );

                    // Accepted items hide the time line. Cases 3 and 4 show it, but with fixed
                    // resource text in place of the item's time.
                    tvTime.setVisibility(View.GONE);
                    break;
                case 3:
                    //超时未采纳
                    tvStatus.setText(mViewHandler.getActivity().getString(R.string.activity_square_message_reward_status_timeout_untreated));
                    tvStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(mViewHandler.getActivity().getString(R.string.activity_square_message_reward_status_timeout_like));
                    break;
                case 4:
                    //无人回答
                    tvStatus.setText(mViewHandler.getActivity().getString(R.string.activity_square_message_reward_status_no_one_answer));
                    tvStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(mViewHandler.getActivity().getString(R.string.activity_square_message_reward_return_the_reward));
                    break;
            }
        }

        /**
         * Used for has_new=1 with status 1: red dot hidden, dark title, status_new text in red,
         * and the item's time with the clock icon.
         */
        private void setRewardStatusDoing(SquareMessageReward data) {
            tvRedDot.setVisibility(View.GONE);
            tvText.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_222222));
            tvStatus.setText(mViewHandler.getActivity().getString(R.string.activity_square_message_reward_status_new));
            tvStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(data.getTime());
            tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_search_time, 0,0 ,0);
        }

        @Override
        public void onClick(View v) {

            // The answer panel has its own listener, so its taps arrive with its id; every other
            // tap comes from the row itself.
            int vId = v.getId();
            if (vId == R.id.cl_content_answer){
                //跳答案详情
                if (mData.getAnswer_info() != null && !TextUtils.isEmpty(mData.getAnswer_info().getAnswer_id())){
                    NewOfferRewardAnswerDetailActivity.open(mViewHandler.getActivity(), mData.getAnswer_info().getAnswer_id());
                }else {
                    // With no answer info or an empty answer id, nothing opens; the case is only
                    // traced.
                    CreateUtils.trace(this, "回答id非法","回答id非法");
                }
            }else {
                //跳问题详情
                NewOfferRewardBaseDetailActivity.open(mViewHandler.getActivity(), mData.getReward_question_id() );
            }

            // Runs after either tap, even when no screen was opened.
            notifyItemChanged();
        }

        /**
         * Clears the new flag on the local item only, then rebinds that position so the row takes
         * the has_new=0 styling. Example: has_new=1, is_top=0, status=3 first shows the red dot
         * and answer panel; after a tap it rebinds with both hidden and the timeout text kept.
         * Items already at has_new=0 are not rebound.
         */
        private void notifyItemChanged() {
            if (mData.getHas_new() == 1){
                mData.setHas_new(0);
                mAdapter.notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
