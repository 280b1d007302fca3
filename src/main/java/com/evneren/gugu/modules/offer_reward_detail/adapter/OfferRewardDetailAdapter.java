/*
 * Shows a reward question and its answers in a RecyclerView: position 0 is the question detail,
 * and every later position is one answer taken from that element's accept info. The constructor
 * reads the first list element, so the list must not be empty when the adapter is built. The
 * constructor also builds one adoption message that every answer row reuses for its confirm
 * dialog. Answer rows do not change data themselves: reply, like and confirmed adoption are posted
 * on the default EventBus for a subscriber to handle.
 */
package com.evneren.gugu.modules.offer_reward_detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.databinding.OfferRewardCommentBinding;
import com.evneren.gugu.databinding.OfferRewardDetailBinding;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.offer_reward_detail.OfferRewardDetailActivity;
import com.evneren.gugu.modules.offer_reward_detail.controller.ReviseRewardQuestionController;
import com.evneren.gugu.modules.offer_reward_detail.event.OfferRewardReplyEvent;
import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment;
import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailInfo;
import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OfferRewardDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is the detail element; for each later element only its accept info is shown.
     */
    private List<OfferRewardDetailVO> mList;
    private Context mContext;
    /**
     * Built once in the constructor and passed to the adoption confirm dialog of every answer row.
     */
    private HtmlStringBuilder mHtmlStringBuilder;

    private enum ITEM_TYPE {
        DETAIL,
        COMMENT
    }

    public OfferRewardDetailAdapter(Context context, List<OfferRewardDetailVO> list) {
        mContext = context;
        mList = list;
        mHtmlStringBuilder = new HtmlStringBuilder(mContext.getResources());
        mHtmlStringBuilder.clear();
        // The dialog says what the answerer will receive. Reward type 1 shows the diamond icon and
        // any other value shows the coin icon, followed by the accept value, a green experience
        // label and the experience gain.
        OfferRewardDetailInfo info = mList.get(0).getReward_question_info();
        int drawableId = info.getReward_type() == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
        mHtmlStringBuilder.appendStr("采纳后，对方将收到：<br>")
                .appendDrawable(drawableId)
                .appendStr(" " + info.getAccept_value() + "<br>")
                .appendColorStr("#36D09B", "经验")
                .appendStr(" +" + info.getExp_value());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are enum ordinals, and getItemViewType gives DETAIL only for position 0, so
        // only one detail holder is inflated for the top row.
        if (viewType == ITEM_TYPE.DETAIL.ordinal()) {
            return new OfferRewardDetailHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.offer_reward_detail, parent, false));
        } else {
            return new OfferRewardCommentHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.offer_reward_comment, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts depend on getItemViewType using the same position rule; with any other
        // view-type rule these casts would throw.
        if (position == 0) {
            ((OfferRewardDetailHolder) holder).bind(mList.get(position));
        } else {
            ((OfferRewardCommentHolder) holder).bind(mList.get(position).getAccept_info());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE.DETAIL.ordinal();
        } else {
            return ITEM_TYPE.COMMENT.ordinal();
        }
    }

    /**
     * Header row: binds the question detail and handles the comic and edit-question buttons.
     */
    private class OfferRewardDetailHolder extends RecyclerView.ViewHolder {

        private OfferRewardDetailBinding mOfferRewardDetailBinding;

        OfferRewardDetailHolder(View itemView) {
            super(itemView);

            mOfferRewardDetailBinding = DataBindingUtil.bind(itemView);

            // Always opens the comic of the first list element, which is the item this holder
            // shows.
            mOfferRewardDetailBinding.comic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A817);
                    ReadComicUtil.open(mContext,
                            String.valueOf(mList.get(0).getComic_id()));


                }
            });

            mOfferRewardDetailBinding.buttonQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A818);
                    ((Activity) mContext).finish();
                    OfferRewardDetailInfo offerRewardDetailInfo = mList.get(0).getReward_question_info();
                    ReviseRewardQuestionController.open((Activity) mContext, 12, ReviseRewardQuestionController.class, offerRewardDetailInfo.getReward_question_id() + "", offerRewardDetailInfo.getQuestion_desc(), mContext.getString(R.string.controller_revise_reward_question_intro_limit_toast));


                }
            });
        }

        public void bind(OfferRewardDetailVO offerRewardDetailVO) {
            // The "no more" view is hidden when an accepted answer exists (its id is non-null) or
            // there is at least one comment. It is shown only when both are absent.
            int noMoreViewVisible = offerRewardDetailVO.getAccept_info().getId() != null || offerRewardDetailVO.getComment_list().size() > 0 ? View.GONE : View.VISIBLE;
            mOfferRewardDetailBinding.noMore.setVisibility(noMoreViewVisible);
            mOfferRewardDetailBinding.imgInfo.setImageURI(TPUtil.parseImg(offerRewardDetailVO.getComic_image(), 112, 71));
            int iconId;
            String timeColor;
            // Status 1 with is_top 1 gives the short-time icon in orange. Status 1 alone gives the
            // long-time icon in grey. Any other status gives the ended icon in light grey. For
            // example, is_top 0 and status 1 takes the second branch.
            if (offerRewardDetailVO.getReward_question_info().getIs_top() == 1 && offerRewardDetailVO.getReward_question_info().getStatus() == 1) {
                iconId = R.drawable.icon_time_short_24;
                timeColor = "#ffaf25";
            } else if (offerRewardDetailVO.getReward_question_info().getStatus() == 1) {
                iconId = R.drawable.icon_time_long_24;
                timeColor = "#999999";
            } else {
                iconId = R.drawable.icon_time_end_24;
                timeColor = "#bdbdbd";
            }
            // An empty remaining-time string is replaced by the "ended" text so the label is never
            // blank.
            String timeStr = offerRewardDetailVO.getReward_question_info().getRemaining_time().equals("") ? "已结束" : offerRewardDetailVO.getReward_question_info().getRemaining_time();
            HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder(mContext.getResources());
            htmlStringBuilder.appendDrawable(iconId).appendColorStr(timeColor, " " + timeStr);
            mOfferRewardDetailBinding.timeQuestion.setText(htmlStringBuilder.build());
            // Clears the builder so the reward line below starts empty while reusing the same
            // builder.
            htmlStringBuilder.clear();

            // This mapping is reversed from the constructor's: type 2 shows the coin and any other
            // value shows the diamond. Four spaces separate the reward amount from the experience
            // part.
            int rewardIconId = offerRewardDetailVO.getReward_question_info().getReward_type() == 2 ? R.drawable.icon_coin_24 : R.drawable.icon_diamond_24;
            htmlStringBuilder.appendDrawable(rewardIconId)
                    .appendStr(" " +  offerRewardDetailVO.getReward_question_info().getAccept_value())
                    .appendSpace()
                    .appendSpace()
                    .appendSpace()
                    .appendSpace()
                    .appendColorStr("#36D09B", "经验")
                    .appendStr(" +" +  offerRewardDetailVO.getReward_question_info().getExp_value());
            mOfferRewardDetailBinding.numReward.setText(htmlStringBuilder.build());
            htmlStringBuilder.clear();

            mOfferRewardDetailBinding.setDetail(offerRewardDetailVO);
        }
    }

    /**
     * Answer row. It also acts as the confirm callback of its own adoption dialog.
     */
    private class OfferRewardCommentHolder extends RecyclerView.ViewHolder implements CommonDialog.ICommonDialogCallback {


        private OfferRewardCommentBinding mOfferRewardCommentBinding;

        OfferRewardCommentHolder(View itemView) {
            super(itemView);

            mOfferRewardCommentBinding = DataBindingUtil.bind(itemView);
            mOfferRewardCommentBinding.adopt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition returns NO_POSITION while the holder is detached or a
                    // layout update is pending. The guard prevents calling mList.get(-1).
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    OfferRewardDetailVO offerRewardDetailVO = mList.get(position);

                    // The confirm dialog opens only if this answer's accept info has has_accept 0.
                    // Already-adopted answers ignore the tap.
                    if (offerRewardDetailVO.getAccept_info().getHas_accept() == 0) {
                        CommonDialog.setView(mContext, mHtmlStringBuilder, mContext.getString(R.string.confirm), mContext.getString(R.string.gugu_customdialog_cancel), OfferRewardCommentHolder.this);
                    }
                }
            });

            mOfferRewardCommentBinding.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    OfferRewardDetailVO offerRewardDetailVO = mList.get(position);
                    // Reply and like post the same event type with this answer's accept info. They
                    // differ only in the REPLY or LIKE action constant.
                    EventBus.getDefault().post(new OfferRewardReplyEvent(mContext.getResources().getString(R.string.comic_bottom_bar_view_comment), offerRewardDetailVO.getAccept_info(), OfferRewardDetailActivity.REPLY));
                }
            });

            mOfferRewardCommentBinding.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    OfferRewardDetailVO offerRewardDetailVO = mList.get(position);
                    EventBus.getDefault().post(new OfferRewardReplyEvent(mContext.getResources().getString(R.string.comic_bottom_bar_view_comment), offerRewardDetailVO.getAccept_info(), OfferRewardDetailActivity.LIKE));
                }
            });
        }

        @Override
        public void onClickConfirm() {
            // Posts the answer currently bound through data binding, so a recycled holder sends
            // its latest answer rather than the one it first showed.
            EventBus.getDefault().post(mOfferRewardCommentBinding.getComment());
        }

        public void bind(OfferRewardDetailComment offerRewardDetailComment) {
            //设置用户头像和等级
            if (offerRewardDetailComment.getAvatar() != null) {
                // The avatar is requested at 38dp converted to pixels, and the VIP flag comes from
                // is_vip being 1.
                mOfferRewardCommentBinding.userAvatar.setUserAvatar((offerRewardDetailComment.getIs_vip() == 1), TPUtil.parseAvatarForSize(offerRewardDetailComment.getAvatar(), ScreenUtil.dpToPx(38)));
            }

            //等级
            mOfferRewardCommentBinding.userLevel.setLevel(offerRewardDetailComment.getUserLevel());

            //采纳
            if (mList.get(0).getReward_question_info().getStatus() == 2 && offerRewardDetailComment.getHas_accept() == 0) {
                mOfferRewardCommentBinding.adopt.setVisibility(View.GONE);
            } else {
                mOfferRewardCommentBinding.adopt.setVisibility(View.VISIBLE);
            }


            mOfferRewardCommentBinding.setComment(offerRewardDetailComment);
        }
    }
}
