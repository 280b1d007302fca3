/*
 * Binds one club recruitment post into a list row and routes its taps. convert fills the row from
 * a ClubRecruitInfo and stores the club, the post itself or its linked work in view tags. onClick
 * reads those tags back and either opens the linked work or hands the club or post to the Listener
 * supplied by the owning screen. A single instance binds every row, so the clubId passed to
 * setClubId applies to all rows at once and decides whether the join button shows.
 */
package com.evneren.gugu.module.square.discover.recruit.clubrecruit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class ClubRecruitAdapterItem extends AdapterItem<ClubRecruitInfo> implements View.OnClickListener {
    @NonNull
    private Listener listener;
    /**
     * Reused across rows; convert clears it before each bind so one row's text never carries into
     * the next.
     */
    @NonNull
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
    /**
     * Club the user already belongs to; when StringUtils.isUnsetID does not report it as unset,
     * hasJoinClub is true and every row hides its join button.
     */
    @Nullable
    private String clubId;

    ClubRecruitAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull ClubRecruitInfo item) {
        return R.layout.item_home_square_discover_recruit_club_recruit;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ClubRecruitInfo item, int position) {
        // Joining needs the club to allow applications and the status id to be 1 or 6; a missing
        // club or status disables the button.
        boolean canJoin = item.club != null
                && item.club.allowApply == 1
                && item.status != null
                && (item.status.getJoin_permiss_status_id() == 1
                || item.status.getJoin_permiss_status_id() == 6);
        if (canJoin) {
            helper.getView(R.id.tv_join).setEnabled(true);
            // The tag is only written on the joinable path; the disabled path clears the click
            // listener, so a stale tag left on a recycled row is never read.
            helper.setTag(R.id.tv_join, item.club);
            helper.setOnClickListener(R.id.tv_join, this);
        } else {
            helper.getView(R.id.tv_join).setEnabled(false);
            helper.setOnClickListener(R.id.tv_join, null);
        }
        helper.setText(R.id.tv_join, item.status != null ? item.status.getName() : "加入");
        helper.setVisible(R.id.tv_join, !hasJoinClub());

        helper.setImageURI(R.id.sdv_icon, item.club != null ? QiniuUtil.fixQiniuServerUrl(item.club.icon, 60, 60) : null);
        helper.setTag(R.id.sdv_icon, item);
        helper.setOnClickListener(R.id.sdv_icon, this);
        helper.setText(R.id.tv_name, item.club != null ? item.club.name : "");
        htmlStringBuilder.clear();
        if (item.club != null
                && item.club.notAudit == 1) {
            // Clubs with notAudit == 1 get a colored tag in front of the post content.
            htmlStringBuilder.appendColorStr("#FC6970", "【免审】");
        }
        htmlStringBuilder.appendStr(item.content);
        helper.setText(R.id.tv_message, htmlStringBuilder.build());

        // The linked work panel only appears for a positive work id; otherwise it is hidden, so a
        // recycled row never shows the previous row's work.
        if (item.workInfo != null
                && item.workInfo.getWork_id() > 0) {
            helper.setVisible(R.id.layout_notice, true);
            helper.setTag(R.id.layout_notice, item.workInfo);
            helper.setOnClickListener(R.id.layout_notice, this);
            helper.setImageURI(R.id.sdv_image, QiniuUtil.fixQiniuServerUrl(item.workInfo.getImg(), 112, 71));
            helper.setText(R.id.tv_notice_title, item.workInfo.getTitle());
            helper.setText(R.id.tv_notice_message, item.workInfo.getDesc());
        } else {
            helper.setVisible(R.id.layout_notice, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps for which isFastClick500 returns true are dropped before any tag is read.
        if (TPUtil.isFastClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_notice:
                RecruitmentPlan work = (RecruitmentPlan) v.getTag();
                // A work with status 2 only shows the plan_disable message; any other status opens
                // the reader with the work id.
                if (work.getWork_status() == 2) {
                    ToastUtils.show(R.string.plan_disable);
                } else {
                    ComicProjectReadActivity.open(v.getContext(), work.getWork_id());
                }
                break;
            case R.id.tv_join:
                ClubInfo clubInfo = (ClubInfo) v.getTag();
                if (clubInfo != null) {
                    listener.onClickJoinClub(clubInfo);
                }
                break;
            case R.id.sdv_icon:
                ClubRecruitInfo data = (ClubRecruitInfo) v.getTag();
                listener.onClickOpenClub(data);
                break;
            default:
                break;
        }
    }

    public void setClubId(@Nullable String clubId) {
        this.clubId = clubId;
    }

    @Nullable
    public String getClubId() {
        return clubId;
    }

    private boolean hasJoinClub() {
        return !StringUtils.isUnsetID(clubId);
    }

    interface Listener {
        void onClickOpenClub(@NonNull ClubRecruitInfo item);

        void onClickJoinClub(@NonNull ClubInfo item);
    }
}
