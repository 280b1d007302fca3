/*
 * Binds a ranking row for up to three roles from a RolesList into the item_club_rank_idol layout,
 * with a fixed header image, a fixed count text color and a rank-number label. convert resets the
 * three slots to hidden, then passes each of the first three entries, with its 1-based position as
 * a string, to loadData. loadData tags the avatar with the entry, and also the call button when
 * calling is allowed, and makes this item their click listener. onClick reads the tag back and
 * routes by view id to the call listener or the big-card listener.
 */
package com.evneren.gugu.module.star.rank;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.module.star.rank.model.RoleUserInfo;
import com.evneren.gugu.module.star.rank.model.RolesList;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class IdolForMenTeamAdapterItem extends AdapterItem<RolesList> implements View.OnClickListener {
    /**
     * Computed once at class load as DisplayUtils.getWidthDp() / 3 with integer division, for
     * example 360 gives 120; it is used for a square avatar crop.
     */
    private static final int IMAGE_AVATAR_WIDTH_DP = DisplayUtils.getWidthDp() / 3;
    private OnClickShowCallListener onClickShowCallListener;
    private OnClickShowBigCardListener onClickShowBigCardListener;

    /**
     * Either listener may be null, and onClick skips a null one, so that tap does nothing.
     */
    IdolForMenTeamAdapterItem(OnClickShowCallListener onClickShowCallListener, OnClickShowBigCardListener onClickShowBigCardListener) {
        this.onClickShowCallListener = onClickShowCallListener;
        this.onClickShowBigCardListener = onClickShowBigCardListener;
    }

    /**
     * The count text color is reapplied on every bind, so it still holds when the row's views are
     * reused for another list.
     */
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RolesList rolesList, int position) {
        ((TextView) helper.getView(R.id.tv_call_guanjun_num)).setTextColor(Color.parseColor("#4a488e"));
        ((TextView) helper.getView(R.id.tv_call_yajun_num)).setTextColor(Color.parseColor("#4a488e"));
        ((TextView) helper.getView(R.id.tv_call_jijun_num)).setTextColor(Color.parseColor("#4a488e"));
        // Rows are recycled, so every slot is hidden before the ones with data are shown again;
        // without this a row rebound to a shorter list would keep stale slots visible.
        helper.setVisible(R.id.layout_guanjun, false);
        helper.setVisible(R.id.layout_yajun, false);
        helper.setVisible(R.id.layout_jijun, false);
        // The header image is set on each bind, so a recycled row always shows this item's header.
        helper.setImageResource(R.id.iv_header,R.drawable.ic_3_4_wdox);
        // Slots map to indices 0, 1 and 2, and the rank string is the index plus one, so the
        // second entry gets "2"; entries past the third are not shown.
        if (rolesList.list.size() > 0) {
            helper.setVisible(R.id.layout_guanjun, true);
            loadData((SimpleDraweeView) helper.getView(R.id.sdv_avatar_guanjun),
                    (TextView) helper.getView(R.id.tv_call_guanjun),
                    (TextView) helper.getView(R.id.tv_call_guanjun_num), rolesList.list.get(0), String.valueOf(1));
        }
        if (rolesList.list.size() > 1) {
            helper.setVisible(R.id.layout_yajun, true);
            loadData((SimpleDraweeView) helper.getView(R.id.sdv_avatar_yajun),
                    (TextView) helper.getView(R.id.tv_call_yajun),
                    (TextView) helper.getView(R.id.tv_call_yajun_num), rolesList.list.get(1), String.valueOf(2));
        }
        if (rolesList.list.size() > 2) {
            helper.setVisible(R.id.layout_jijun, true);
            loadData((SimpleDraweeView) helper.getView(R.id.sdv_avatar_jijun),
                    (TextView) helper.getView(R.id.tv_call_jijun),
                    (TextView) helper.getView(R.id.tv_call_jijun_num), rolesList.list.get(2), String.valueOf(3));
        }
    }

    /**
     * rank is the 1-based slot number as a string and is read only in the status 3 branch.
     */
    private void loadData(SimpleDraweeView simpleDraweeView, TextView tvCall, TextView tvCallNum, RoleVoteInfo.MyRoleInfo myRoleInfo, String rank) {
        String url = QiniuUtil.fixQiniuServerUrl(myRoleInfo.titleImageUrl);
        // The URL is normalised first and then cropped to a square of IMAGE_AVATAR_WIDTH_DP on
        // each side.
        simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(url, IMAGE_AVATAR_WIDTH_DP, IMAGE_AVATAR_WIDTH_DP));
        simpleDraweeView.setTag(myRoleInfo);
        simpleDraweeView.setOnClickListener(this);

        tvCallNum.setText(String.valueOf(myRoleInfo.totalNum));

        // Status 2 and status 3 clear the call button's listener so it does nothing when tapped,
        // and any other status enables it; every branch sets text, background, listener and icon,
        // so a reused view carries nothing over from the previous role.
        if (myRoleInfo.status == 2) {
            tvCall.setText("离开");
            tvCall.setBackgroundResource(R.drawable.btn_leave);
            tvCall.setOnClickListener(null);
            tvCallNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_ygb_leave, 0);
        } else if (myRoleInfo.status == 3) {
            // The label is built from the rank passed in, so rank "3" gives 第3名.
            tvCall.setText("第" + rank + "名");
            tvCall.setBackgroundResource(R.drawable.btn_yichudao);
            tvCall.setOnClickListener(null);
            tvCallNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_ygb, 0);
        } else {
            tvCall.setText(R.string.star_rank_idol_call);
            tvCall.setBackgroundResource(R.drawable.btn_3_6);
            // Only the clickable branch tags the call button with the entry, which onClick needs
            // in order to read roleId, roleName and hasFreeCall.
            tvCall.setTag(myRoleInfo);
            tvCall.setOnClickListener(this);
            tvCallNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_ygb, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar and the call button of one slot share the same MyRoleInfo tag; the view id
        // alone picks which listener receives it.
        RoleVoteInfo.MyRoleInfo myRoleInfo = (RoleVoteInfo.MyRoleInfo) v.getTag();
        switch (v.getId()) {
            case R.id.tv_call_guanjun:
            case R.id.tv_call_yajun:
            case R.id.tv_call_jijun:
                if (onClickShowCallListener != null) {
                    // hasFreeCall becomes true only when it equals 1.
                    onClickShowCallListener.onClickShowCall(myRoleInfo.roleId, myRoleInfo.roleName, myRoleInfo.hasFreeCall == 1);
                }
                break;
            case R.id.sdv_avatar_guanjun:
            case R.id.sdv_avatar_yajun:
            case R.id.sdv_avatar_jijun:
                if (onClickShowBigCardListener != null) {
                    // Each tap builds a fresh RoleUserInfo from the tagged entry.
                    onClickShowBigCardListener.onClickShowBigCard(new RoleUserInfo(myRoleInfo));
                }
                break;
        }
    }

    /**
     * The row uses the item_club_rank_idol layout, so every view id bound above must exist in that
     * layout.
     */
    @Override
    protected int getLayoutResId(@NonNull RolesList rolesList) {
        return R.layout.item_club_rank_idol;
    }
}
