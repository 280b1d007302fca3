/*
 * Binds one ranking row that shows up to three roles from a RolesList, one per slot, in the
 * item_club_rank_idol layout. convert hides all three slots, then for each of the first three list
 * entries it shows that slot and hands its avatar, call button and count views to loadData.
 * loadData stores the entry as the tag on the clickable views and makes this item their click
 * listener. onClick reads the entry back from the tag and passes it to the call listener or the
 * big-card listener given to the constructor.
 */
package com.evneren.gugu.module.star.rank;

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

class IdolAdapterItem extends AdapterItem<RolesList> implements View.OnClickListener {
    /**
     * Computed once when the class loads as DisplayUtils.getWidthDp() divided by three with
     * integer division, so 360 gives 120 and 361 also gives 120; it is used as both crop width and
     * height, so avatars come out square.
     */
    private static final int IMAGE_AVATAR_WIDTH_DP = DisplayUtils.getWidthDp() / 3;
    private OnClickShowCallListener onClickShowCallListener;
    private OnClickShowBigCardListener onClickShowBigCardListener;

    /**
     * Either listener may be null; onClick checks each before calling it, so a null listener makes
     * that tap do nothing.
     */
    IdolAdapterItem(OnClickShowCallListener onClickShowCallListener, OnClickShowBigCardListener onClickShowBigCardListener) {
        this.onClickShowCallListener = onClickShowCallListener;
        this.onClickShowBigCardListener = onClickShowBigCardListener;
    }

    @Override
    protected int getLayoutResId(@NonNull RolesList rolesList) {
        return R.layout.item_club_rank_idol;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RolesList rolesList, int position) {
        // Rows are recycled, so all three slots are hidden first; otherwise a row bound to a
        // three-entry list would keep stale second and third slots when rebound to a one-entry
        // list.
        helper.setVisible(R.id.layout_guanjun, false);
        helper.setVisible(R.id.layout_yajun, false);
        helper.setVisible(R.id.layout_jijun, false);
        // Slots map to list indices 0, 1 and 2, and entries past the third are never shown; a list
        // of two shows the first two slots and leaves the third hidden.
        if (rolesList.list.size() > 0) {
            helper.setVisible(R.id.layout_guanjun, true);
            loadData((SimpleDraweeView) helper.getView(R.id.sdv_avatar_guanjun),
                    (TextView) helper.getView(R.id.tv_call_guanjun),
                    (TextView) helper.getView(R.id.tv_call_guanjun_num), rolesList.list.get(0));
        }
        if (rolesList.list.size() > 1) {
            helper.setVisible(R.id.layout_yajun, true);
            loadData((SimpleDraweeView) helper.getView(R.id.sdv_avatar_yajun),
                    (TextView) helper.getView(R.id.tv_call_yajun),
                    (TextView) helper.getView(R.id.tv_call_yajun_num), rolesList.list.get(1));
        }
        if (rolesList.list.size() > 2) {
            helper.setVisible(R.id.layout_jijun, true);
            loadData((SimpleDraweeView) helper.getView(R.id.sdv_avatar_jijun),
                    (TextView) helper.getView(R.id.tv_call_jijun),
                    (TextView) helper.getView(R.id.tv_call_jijun_num), rolesList.list.get(2));
        }
    }

    private void loadData(SimpleDraweeView simpleDraweeView, TextView tvCall, TextView tvCallNum, RoleVoteInfo.MyRoleInfo myRoleInfo) {
        // The raw title image URL is normalised by fixQiniuServerUrl, then passed to
        // fixQiniuServerUrlAndCrop with IMAGE_AVATAR_WIDTH_DP as both sides.
        String url = QiniuUtil.fixQiniuServerUrl(myRoleInfo.titleImageUrl);
        simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(url, IMAGE_AVATAR_WIDTH_DP, IMAGE_AVATAR_WIDTH_DP));
        // The entry is kept as the view tag so onClick can tell which role was tapped without
        // holding any per-slot state.
        simpleDraweeView.setTag(myRoleInfo);
        simpleDraweeView.setOnClickListener(this);

        tvCallNum.setText(String.valueOf(myRoleInfo.totalNum));
        // Status 2 and status 3 make the call button inert by clearing its listener, and any other
        // status makes it clickable; each branch sets text, background, listener and count icon,
        // so a recycled view keeps nothing from the previous role.
        if (myRoleInfo.status == 2) {
            tvCall.setText("离开");
            tvCall.setBackgroundResource(R.drawable.btn_leave);
            tvCall.setOnClickListener(null);
            tvCallNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_ygb_leave, 0);
        } else if (myRoleInfo.status == 3) {
            tvCall.setText("已出道");
            tvCall.setBackgroundResource(R.drawable.btn_yichudao);
            tvCall.setOnClickListener(null);
            tvCallNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_ygb, 0);
        } else {
            tvCall.setText(R.string.star_rank_idol_call);
            tvCall.setBackgroundResource(R.drawable.btn_call);
            // Only this branch tags the call button with the entry, which onClick needs in order
            // to read roleId, roleName and hasFreeCall.
            tvCall.setTag(myRoleInfo);
            tvCall.setOnClickListener(this);
            tvCallNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_ygb, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar and the call button of one slot carry the same MyRoleInfo tag, so a single
        // cast serves both cases and the view id alone decides which listener gets it.
        RoleVoteInfo.MyRoleInfo myRoleInfo = (RoleVoteInfo.MyRoleInfo) v.getTag();
        switch (v.getId()) {
            case R.id.tv_call_guanjun:
            case R.id.tv_call_yajun:
            case R.id.tv_call_jijun:
                if (onClickShowCallListener != null) {
                    // hasFreeCall is an int flag; only the value 1 becomes true, and any other
                    // value passes false.
                    onClickShowCallListener.onClickShowCall(myRoleInfo.roleId, myRoleInfo.roleName, myRoleInfo.hasFreeCall == 1);
                }
                break;
            case R.id.sdv_avatar_guanjun:
            case R.id.sdv_avatar_yajun:
            case R.id.sdv_avatar_jijun:
                if (onClickShowBigCardListener != null) {
                    // A new RoleUserInfo is built from the tagged entry on each tap.
                    onClickShowBigCardListener.onClickShowBigCard(new RoleUserInfo(myRoleInfo));
                }
                break;
        }
    }
}
