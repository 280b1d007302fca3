/*
 * Compact invite task card that inflates its own layout and routes taps. Tapping the card or its
 * progress bar opens InviteActivity; the go button opens a share dialog and reports the chosen
 * platform's name to tracking once sharing completes. setData turns an InviteResultVal into the
 * header model and the progress bar's data, and switches between the "have invites" and "no
 * invites" titles.
 */
package com.evneren.gugu.modules.invite_activity.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.databinding.InviteTaskBinding;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.invite_activity.value.InviteInfo;
import com.evneren.gugu.modules.invite_activity.value.InviteProgressBarVal;
import com.evneren.gugu.modules.invite_activity.value.InviteResultVal;
import com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal;

public class InviteTaskView extends LinearLayout {
    private InviteTaskBinding mInviteTaskBinding;
    public InviteTaskView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflated with attachToRoot true, so the layout's root becomes a child of this
        // LinearLayout.
        mInviteTaskBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.invite_task, this, true);
        mInviteTaskBinding.getRoot().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteActivity.open(getContext());
            }
        });
        mInviteTaskBinding.inviteProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteActivity.open(getContext());
            }
        });
        mInviteTaskBinding.inviteGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog shareDialog = new ShareDialog(getContext());
                shareDialog.onShowShare(ShareUtil.getInviteShareModel());
                shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                    @Override
                    public void onShareComplete(Platform platform) {
                        UmengTrackUtils.inviteSuccess(platform.getName());
                    }
                });
                shareDialog.show();
            }
        });

        // A freshly constructed view usually has no parent and so no params; both paths end with
        // full width, and new params also take wrap-content height.
        if (getLayoutParams() == null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(layoutParams);
        } else {
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Requires a non-null invite_info with a non-empty award_grade; the last grade's num is
     * treated as the maximum, so an empty list throws IndexOutOfBoundsException.
     */
    public void setData(InviteResultVal inviteInfo) {
        InviteInfo info = inviteInfo.invite_info;
        InviteProgressBarVal inviteProgressBarVal = new InviteProgressBarVal();
        // Clamps the current count at the last threshold so the bar cannot overflow; e.g.
        // thresholds 3, 5, 10 with num 12 gives pointVal 10 and maxVal 10.
        inviteProgressBarVal.pointVal = info.num > info.award_grade.get(info.award_grade.size()-1).num ? info.award_grade.get(info.award_grade.size()-1).num : info.num;
        inviteProgressBarVal.maxVal = info.award_grade.get(info.award_grade.size()-1).num;
        inviteProgressBarVal.arrPoint = new int[info.award_grade.size()];
        inviteProgressBarVal.arrGems = new int[info.award_grade.size()];
        // Copies each grade's threshold and gem reward into parallel arrays with matching indices,
        // which the progress bar reads as markers.
        for (int i=0;i<info.award_grade.size();i++) {
            inviteProgressBarVal.arrPoint[i] = info.award_grade.get(i).num;
            inviteProgressBarVal.arrGems[i] = info.award_grade.get(i).gems;
        }
        InviteUserTopVal userTopVal = new InviteUserTopVal(info.num, info.gems, info.coins, info.invitee_num, info.is_double, inviteProgressBarVal);
        mInviteTaskBinding.setVal(userTopVal);
        // The two titles are exclusive: any count above 0 shows titleHave, while 0 or less shows
        // titleNone.
        mInviteTaskBinding.titleHave.setVisibility(info.num > 0 ? View.VISIBLE : View.GONE);
        mInviteTaskBinding.titleNone.setVisibility(info.num > 0 ? View.GONE : View.VISIBLE);
        mInviteTaskBinding.inviteProgressBar.setData(inviteProgressBarVal);
    }
}
