/*
 * Renders one list row that shows up to three ranked role cards side by side, filled from the
 * first three entries of a RanksList. convert resets the three card slots, then calls loadData for
 * each entry present, which binds the image, the vote count and the play button, and uses
 * setCallView for the call button. Each clickable view gets its RankInfo as its tag and this
 * object as its click listener. onClick reads the tag back and passes it, chosen by view ID, to
 * one of the three listeners given to the constructor.
 */
package com.evneren.gugu.module.star.rank;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.module.star.rank.model.RanksList;
import com.evneren.gugu.module.star.rank.model.RoleUserInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class VoteOtherAdapterItem extends AdapterItem<RanksList> implements View.OnClickListener {
    /**
     * Any of the three listeners may be null, and onClick then ignores the matching taps.
     */
    private OnClickShowCallListener onClickShowCallListener;
    private OnClickPlayVideoListener onClickPlayVideoListener;
    private OnClickShowBigCardListener onClickShowBigCardListener;

    VoteOtherAdapterItem(OnClickShowCallListener onClickShowCallListener, OnClickPlayVideoListener onClickPlayVideoListener, OnClickShowBigCardListener onClickShowBigCardListener) {
        this.onClickShowCallListener = onClickShowCallListener;
        this.onClickPlayVideoListener = onClickPlayVideoListener;
        this.onClickShowBigCardListener = onClickShowBigCardListener;
    }

    @Override
    protected int getLayoutResId(@NonNull RanksList ranksList) {
        return R.layout.item_club_rank_vote_other;
    }

    /**
     * Entry 0 goes to slot 2, entry 1 to slot 3 and entry 2 to slot 4, and entries past index 2
     * are not shown.
     */
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RanksList ranksList, int position) {
        // Rows are recycled, so all three slots are hidden first. INVISIBLE, unlike GONE, keeps
        // each slot's space in the layout, and with an empty list all three stay hidden.
        helper.setVisibility(R.id.layout_rank_2, View.INVISIBLE);
        helper.setVisibility(R.id.layout_rank_3, View.INVISIBLE);
        helper.setVisibility(R.id.layout_rank_4, View.INVISIBLE);
        if (ranksList.list.size() > 0) {
            RoleVoteInfo.RankInfo rankInfo1 = ranksList.list.get(0);
            helper.setVisible(R.id.layout_rank_2, true);
            loadData(helper.<SimpleDraweeView>getView(R.id.sdv_bg_2)
                    , (TextView) helper.getView(R.id.tv_vote_number_2)
                    , helper.getView(R.id.iv_play_video_2)
                    , helper.<TextView>getView(R.id.tv_vote_call_2)
                    , helper.<ImageView>getView(R.id.iv_vote_ygb_2)
                    , rankInfo1);
            // The badge shows only when this entry's rankId is exactly "2" and it has votes, so
            // rankId "2" with totalNumber 0 hides it.
            helper.setVisible(R.id.iv_rank_2, TextUtils.equals(rankInfo1.rankId, "2") && rankInfo1.totalNumber > 0);
        }
        if (ranksList.list.size() > 1) {
            RoleVoteInfo.RankInfo rankInfo2 = ranksList.list.get(1);
            helper.setVisible(R.id.layout_rank_3, true);
            loadData(helper.<SimpleDraweeView>getView(R.id.sdv_bg_3)
                    , (TextView) helper.getView(R.id.tv_vote_number_3)
                    , helper.getView(R.id.iv_play_video_3)
                    , helper.<TextView>getView(R.id.tv_vote_call_3)
                    , helper.<ImageView>getView(R.id.iv_vote_ygb_3)
                    , rankInfo2);
            helper.setVisible(R.id.iv_rank_3, TextUtils.equals(rankInfo2.rankId, "3") && rankInfo2.totalNumber > 0);
        }
        if (ranksList.list.size() > 2) {
            RoleVoteInfo.RankInfo rankInfo3 = ranksList.list.get(2);
            helper.setVisible(R.id.layout_rank_4, true);
            loadData(helper.<SimpleDraweeView>getView(R.id.sdv_bg_4)
                    , (TextView) helper.getView(R.id.tv_vote_number_4)
                    , helper.getView(R.id.iv_play_video_4)
                    , helper.<TextView>getView(R.id.tv_vote_call_4)
                    , helper.<ImageView>getView(R.id.iv_vote_ygb_4)
                    , rankInfo3);
        }
    }

    /**
     * Binds one card, and sets the same RankInfo as the tag on every view it makes clickable,
     * which onClick relies on.
     */
    private void loadData(@NonNull SimpleDraweeView simpleDraweeView, @NonNull TextView tvVoteNumber, @NonNull View ivPlayVideo, @NonNull TextView tvVoteCall, @NonNull ImageView ivIcon, @NonNull RoleVoteInfo.RankInfo rankInfo) {
        // The URL is normalized first, then cropped to a square whose two sides both use the
        // screen width from DisplayUtils.
        simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(rankInfo.titleImageUrl),
                DisplayUtils.getWidthDp(),
                DisplayUtils.getWidthDp()));
        simpleDraweeView.setTag(rankInfo);
        simpleDraweeView.setOnClickListener(this);

        tvVoteNumber.setText(String.valueOf(rankInfo.totalNumber));

        setCallView(tvVoteCall, ivIcon, rankInfo);

        // This is reset to GONE on each bind because a recycled view may still show the play
        // button from an earlier entry. It reappears only when the video URL is not empty.
        ivPlayVideo.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(rankInfo.introduceVideoUrl)) {
            ivPlayVideo.setVisibility(View.VISIBLE);
            ivPlayVideo.setTag(rankInfo);
            ivPlayVideo.setOnClickListener(this);
        }
    }

    /**
     * Status 2 and status 3 each get a fixed label and drop the click listener, so the button does
     * nothing. Any other status shows the call text and forwards taps, and only that last branch
     * sets the tag.
     */
    private void setCallView(@NonNull TextView tvVoteCall, @NonNull ImageView ivIcon, @NonNull RoleVoteInfo.RankInfo rankInfo) {
        if (rankInfo.status == 2) {
            ivIcon.setImageResource(R.drawable.pic_ygb_leave);
            tvVoteCall.setText("离开");
            tvVoteCall.setBackgroundResource(R.drawable.btn_leave);
            tvVoteCall.setOnClickListener(null);
        } else if (rankInfo.status == 3) {
            ivIcon.setImageResource(R.drawable.pic_ygb);
            tvVoteCall.setText("已出道");
            tvVoteCall.setBackgroundResource(R.drawable.btn_yichudao);
            tvVoteCall.setOnClickListener(null);
        } else {
            ivIcon.setImageResource(R.drawable.pic_ygb);
            tvVoteCall.setText(R.string.star_rank_idol_call);
            tvVoteCall.setBackgroundResource(R.drawable.btn_call);
            tvVoteCall.setTag(rankInfo);
            tvVoteCall.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener had a RankInfo tag set just before, so the cast
        // holds for all IDs handled below.
        final RoleVoteInfo.RankInfo rankInfo = (RoleVoteInfo.RankInfo) v.getTag();
        switch (v.getId()) {
            case R.id.sdv_bg_2:
            case R.id.sdv_bg_3:
            case R.id.sdv_bg_4: {
                if (onClickShowBigCardListener != null) {
                    onClickShowBigCardListener.onClickShowBigCard(new RoleUserInfo(rankInfo));
                }
                break;
            }
            case R.id.tv_vote_call_2:
            case R.id.tv_vote_call_3:
            case R.id.tv_vote_call_4: {
                if (onClickShowCallListener != null) {
                    // hasFreeCall is passed as true only when it equals 1, and any other value
                    // gives false.
                    onClickShowCallListener.onClickShowCall(rankInfo.roleId, rankInfo.roleName, rankInfo.hasFreeCall == 1);
                }
                break;
            }
            case R.id.iv_play_video_2:
            case R.id.iv_play_video_3:
            case R.id.iv_play_video_4: {
                if (onClickPlayVideoListener != null) {
                    onClickPlayVideoListener.onClickPlayVideo(rankInfo.introduceVideoUrl);
                }
                break;
            }
        }
    }
}
