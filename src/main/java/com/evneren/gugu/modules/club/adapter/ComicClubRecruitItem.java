/*
 * Binds one recruit row: club icon and name, a join button, the recruit message, an optional card
 * linking to a work, and a row tap. The join button's state comes from comparing the club id with
 * the club id stored in SettingsManagement. Join and notice taps are throttled by
 * TPUtil.isFastClick and need a listener. getClub() must be non-null, because every line here
 * reads it without a check.
 */
package com.evneren.gugu.modules.club.adapter;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.club.model.ComicClubGetRecruitList;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ComicClubRecruitItem extends AdapterItem<ComicClubGetRecruitList.ComicClubGetRecruitData> {

    private ClubRecruitActionListener mListener;

    public ComicClubRecruitItem(ClubRecruitActionListener listener) {
        mListener = listener;
    }

    @Override
    public void convert(@NonNull final ViewHolderHelper helper, final @NonNull ComicClubGetRecruitList.ComicClubGetRecruitData data, int position) {
        // Requests the club icon at 60x60 through QiniuUtil.
        helper.setImageURI(R.id.sdv_icon, QiniuUtil.fixQiniuServerUrl(data.getClub().icon, 60, 60));
        helper.setText(R.id.tv_name, data.getClub().name);
        TextView textJoin = (TextView) helper.getView(R.id.tv_join);
        // When the stored club id equals this club's id, the button is disabled with the joined
        // label; otherwise it is enabled to join.
        if (StringUtil.isEqual(SettingsManagement.getComicClubId(), data.getClub().id)) {
            textJoin.setText("已加入");
            textJoin.setEnabled(false);
        } else {
            textJoin.setText("加入");
            textJoin.setEnabled(true);
        }
        // Logs event jy372, then calls onJoin with notAudit == 0 as its first argument. For
        // example, notAudit 1 passes false.
        textJoin.setOnClickListener(v -> {
            if (mListener != null && !TPUtil.isFastClick()) {
                AnalyticsUtil.trackEvent("jy372");
                mListener.onJoin(data.getClub().notAudit == 0, data.getClub().id);
            }
        });
        HtmlStringBuilder builder = new HtmlStringBuilder();
        // Only notAudit == 1 adds the red tag before the message text.
        if (data.getClub().notAudit == 1) {
            builder.appendColorStr("#FC6970", "【免审】");
        }
        builder.appendStr(data.getContent());
        helper.setText(R.id.tv_message, builder.build());
        // The work card shows only when work_info exists and work_id is non-zero; otherwise the
        // whole card is hidden.
        if (data.getWork_info() != null && data.getWork_info().getWork_id() != 0) {
            helper.setVisible(R.id.layout_notice, true);
            helper.setOnClickListener(R.id.layout_notice, v -> {
                // Requires a listener even though this branch never calls it.
                if (mListener != null && !TPUtil.isFastClick()) {
                    // Status 2 shows the plan_disable toast instead of opening the work.
                    if (data.getWork_info().getWork_status() == 2) {
                        ToastUtils.show(ResourcesUtils.getString(R.string.plan_disable));
                    } else {
                        ComicProjectReadActivity.open(helper.getContext(), data.getWork_info().getWork_id());
                    }
                }
            });
            helper.setImageURI(R.id.sdv_image, QiniuUtil.fixQiniuServerUrl(data.getWork_info().getImg(), 112, 71));
            helper.setText(R.id.tv_notice_title, data.getWork_info().getTitle());
            helper.setText(R.id.tv_notice_message, data.getWork_info().getDesc());
        } else {
            helper.setVisible(R.id.layout_notice, false);
        }
        // Passes 0, the same value as TYPE_RECRUIT. Unlike the buttons, this tap is not throttled.
        helper.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(0, data);
            }
        });
    }

    @Override
    protected int getLayoutResId(@NonNull ComicClubGetRecruitList.ComicClubGetRecruitData data) {
        return R.layout.item_recruit_comic_club;
    }
}
