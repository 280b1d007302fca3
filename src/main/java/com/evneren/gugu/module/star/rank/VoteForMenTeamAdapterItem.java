/*
 * Builds the same card as VoteAdapterItem over the shared item_club_rank_vote layout, but reskins
 * it on each bind. The header, first-place marker and video icons are swapped, and the vote count
 * gets a fixed color. convert then fills the rule banner and the rankInfo views. setCallView
 * decides the call button from rankInfo.status; status 3 shows a label built from the rank instead
 * of a fixed one. Every clickable view carries the RankInfo as its tag and goes to onClick, which
 * switches on view id to pick among the three listeners supplied in the constructor; a null
 * listener makes the click a no-op.
 */
package com.evneren.gugu.module.star.rank;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.module.star.rank.model.RoleUserInfo;
import com.evneren.gugu.module.star.rank.model.VoteRankOne;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class VoteForMenTeamAdapterItem extends AdapterItem<VoteRankOne> implements View.OnClickListener {

    private OnClickShowCallListener onClickShowCallListener;
    private OnClickPlayVideoListener onClickPlayVideoListener;
    private OnClickShowBigCardListener onClickShowBigCardListener;

    VoteForMenTeamAdapterItem(OnClickShowCallListener onClickShowCallListener,
                              OnClickPlayVideoListener onClickPlayVideoListener,
                              OnClickShowBigCardListener onClickShowBigCardListener) {
        this.onClickShowCallListener = onClickShowCallListener;
        this.onClickPlayVideoListener = onClickPlayVideoListener;
        this.onClickShowBigCardListener = onClickShowBigCardListener;
    }

    @Override
    protected int getLayoutResId(@NonNull VoteRankOne item) {
        return R.layout.item_club_rank_vote;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull VoteRankOne item, int position) {

        // These skin overrides run first and on every bind, so the drawables and the color apply
        // even when rankInfo is null.
        helper.setImageResource(R.id.iv_header, R.drawable.ic_3_4_yyb);
        helper.setImageResource(R.id.iv_rank_1, R.drawable.pic_01);
        helper.setImageResource(R.id.iv_play_video_1, R.drawable.icon_star_110);
        helper.setTextColor(R.id.tv_vote_number_1, Color.parseColor("#4a488e"));

        // The banner is hidden when ruleImageUrl is empty or null. Otherwise it is requested at
        // the getWidthDp() width with one eighth of that as the height, for example 360 by 45.
        if (!TextUtils.isEmpty(item.ruleImageUrl)) {
            helper.setVisible(R.id.sdv_vote_rule, true);
            helper.setImageURI(R.id.sdv_vote_rule, QiniuUtil.fixQiniuServerUrl(QiniuUtil.fixQiniuServerUrl(item.ruleImageUrl), DisplayUtils.getWidthDp(), DisplayUtils.getWidthDp() / 8));
        } else {
            helper.setVisible(R.id.sdv_vote_rule, false);
        }

        // Resets shared by both branches: the video button is hidden, the placeholder image is set
        // and the default call text is restored. They are needed because views are recycled and
        // the branches below change these only when the data calls for it.
        helper.setVisible(R.id.iv_play_video_1, false);
        helper.setImageResource(R.id.iv_vote_ygb_1, R.drawable.pic_ygb_leave);
        helper.setText(R.id.tv_vote_call_1, R.string.star_rank_idol_call);
        if (item.rankInfo != null) {
            // The background image is requested square at the screen width value.
            helper.setImageURI(R.id.sdv_bg_1, QiniuUtil.fixQiniuServerUrlAndCrop(
                    QiniuUtil.fixQiniuServerUrl(item.rankInfo.titleImageUrl),
                    DisplayUtils.getWidthDp(), DisplayUtils.getWidthDp()));
            helper.setTag(R.id.sdv_bg_1, item.rankInfo);
            helper.setOnClickListener(R.id.sdv_bg_1, this);

            helper.setText(R.id.tv_vote_number_1, String.valueOf(item.rankInfo.totalNumber));
            // The pic_01 marker shows only when rankId is "1" and totalNumber is above zero.
            helper.setVisible(R.id.iv_rank_1, TextUtils.equals(item.rankInfo.rankId, "1") && item.rankInfo.totalNumber > 0);
            TextView tvVoteCall = helper.getView(R.id.tv_vote_call_1);
            ImageView ivVoteYGB = helper.getView(R.id.iv_vote_ygb_1);
            setCallView(tvVoteCall, ivVoteYGB, item.rankInfo);
            // The video button stays hidden unless introduceVideoUrl is non-empty; in that case it
            // is tagged and wired to onClick.
            if (!TextUtils.isEmpty(item.rankInfo.introduceVideoUrl)) {
                helper.setVisible(R.id.iv_play_video_1, true);
                helper.setTag(R.id.iv_play_video_1, item.rankInfo);
                helper.setOnClickListener(R.id.iv_play_video_1, this);
            }
        } else {
            // With no rankInfo, the image is cleared on the view itself, and the background's tag
            // and listener are dropped. The call and video listeners are also removed, leaving
            // nothing from an old bind for onClick to cast.
            helper.setText(R.id.tv_vote_number_1, "0");
            ImageView sdvBg = helper.getView(R.id.sdv_bg_1);
            sdvBg.setImageURI(null);
            helper.setTag(R.id.sdv_bg_1, null);
            helper.setOnClickListener(R.id.sdv_bg_1, null);
            helper.setVisible(R.id.iv_rank_1, false);
            helper.setOnClickListener(R.id.tv_vote_call_1, null);
            helper.setOnClickListener(R.id.iv_play_video_1, null);
        }
    }

    /**
     * There are three cases keyed on status. Status 2 shows the btn_leave look with clicks off.
     * Status 3 places rankId between two fixed characters, so rankId "2" yields a label containing
     * "2", shown on btn_yichudao with clicks off. Any other status shows the call text on btn_3_6,
     * tags the button and makes this item its listener.
     */
    private void setCallView(TextView tvStarCall, ImageView ivVoteYGB, RoleVoteInfo.RankInfo rankInfo) {
        if (rankInfo.status == 2) {
            ivVoteYGB.setImageResource(R.drawable.pic_ygb_leave);
            tvStarCall.setText("离开");
            tvStarCall.setBackgroundResource(R.drawable.btn_leave);
            tvStarCall.setOnClickListener(null);
        } else if (rankInfo.status == 3) {
            ivVoteYGB.setImageResource(R.drawable.pic_ygb);
            tvStarCall.setText("第"+rankInfo.rankId+"名");
            tvStarCall.setBackgroundResource(R.drawable.btn_yichudao);
            tvStarCall.setOnClickListener(null);
        } else {
            ivVoteYGB.setImageResource(R.drawable.pic_ygb);
            tvStarCall.setText(R.string.star_rank_idol_call);
            tvStarCall.setBackgroundResource(R.drawable.btn_3_6);
            tvStarCall.setTag(rankInfo);
            tvStarCall.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag read here is the RankInfo stored for this card by convert or setCallView.
        RoleVoteInfo.RankInfo info = (RoleVoteInfo.RankInfo) v.getTag();
        switch (v.getId()) {
            case R.id.tv_vote_call_1:
                if (onClickShowCallListener != null) {
                    // The free-call flag is true only when hasFreeCall equals 1.
                    onClickShowCallListener.onClickShowCall(info.roleId, info.roleName, info.hasFreeCall == 1);
                }
                break;
            case R.id.sdv_bg_1:
                if (onClickShowBigCardListener != null) {
                    onClickShowBigCardListener.onClickShowBigCard(new RoleUserInfo(info));
                }
                break;
            case R.id.iv_play_video_1:
                if (onClickPlayVideoListener != null) {
                    onClickPlayVideoListener.onClickPlayVideo(info.introduceVideoUrl);
                }
                break;
        }
    }

}
