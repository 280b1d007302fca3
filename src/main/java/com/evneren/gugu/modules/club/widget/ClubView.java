/*
 * Profile widget that shows a user's comic club, or a no-club placeholder, and handles two taps:
 * opening that club's page and inviting the user to the club id held in SettingsManagement.
 * setClubData must run first, since it stores the ClubHomePageData as the club row's tag and sets
 * mUserId, and onClick and the invite callback both read them later. The invite path checks
 * registration, then the stored club id, then asks CheckRecruitPermissionApi, which shows a
 * loading dialog during the request and on success opens InviteJoinClubController for a result.
 */
package com.evneren.gugu.modules.club.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.home.UserInfo;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.api.CheckRecruitPermissionApi;
import com.evneren.gugu.modules.club.controller.InviteJoinClubController;
import com.evneren.gugu.modules.club.model.ClubHomePageData;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class ClubView extends RelativeLayout implements View.OnClickListener {

    private TextView clubName;
    private View noClubView;
    private View clubView;
    private View inviteView;
    private SimpleDraweeView clubIcon;

    private int mUserId;

    public ClubView(Context context) {
        super(context);
        init();
    }

    public ClubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so every instance inflates view_author_club into itself and
     * wires only the invite and club rows to onClick; the no-club view gets no listener.
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.view_author_club, this);
        noClubView = view.findViewById(R.id.no_club);
        clubView = view.findViewById(R.id.club_msg);
        inviteView = view.findViewById(R.id.club_invite);

        clubIcon = view.findViewById(R.id.comic_club_icon);
        clubName = view.findViewById(R.id.comic_club_name);

        inviteView.setOnClickListener(this);
        clubView.setOnClickListener(this);
    }

    public void setClubData(UserInfo userInfo) {
        // userInfo, its profile and club_info must be non-null; a null club_info fails at the
        // getClub_id call below.
        ClubHomePageData clubData = userInfo.getProfile().getClub_info();

        // Throws NumberFormatException if the profile's user id is not a decimal integer, and this
        // happens before any view is changed.
        mUserId = Integer.parseInt(userInfo.getProfile().getUser_id());

        // The tag is set even when there is no club, and onClick re-checks the id before opening
        // anything.
        clubView.setTag(clubData);
        if (StringUtils.isUnsetID(clubData.getClub_id())) {
            noClubView.setVisibility(View.VISIBLE);
            clubView.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout while the
            // club row is shown.
            noClubView.setVisibility(View.INVISIBLE);
            clubView.setVisibility(View.VISIBLE);
            clubIcon.setImageURI(TPUtil.parseAvatarForSize30(clubData.getLogo_url()));
            clubName.setText(clubData.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Two independent checks; because the views differ, one tap runs at most one branch.
        if (v == inviteView) {
            UmengTrackUtils.track(UMActionId.UM_20171030_14);
            onClickInviteJoinClub();
        }
        // 查看俱乐部
        if (v == clubView) {
            UmengTrackUtils.track(UMActionId.UM_20171030_09);
            // Reads back what setClubData stored, so this relies on setClubData having run before
            // the tap.
            ClubHomePageData clubInfo = (ClubHomePageData) v.getTag();
            if (!StringUtils.isUnsetID(clubInfo.getClub_id())) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A693);
                OtherComicClubMainActivity.open(getContext(), clubInfo.getClub_id());
            }
        }
    }

    private CheckRecruitPermissionApi permissionRequest;

    private void onClickInviteJoinClub() {
        CreateUtils.trace(this, "onClickInviteJoinClub()");
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(getContext(), true);
        } else {
            // Created once per view and reused; the listener reads the mUserId field at callback
            // time, so it sees the latest value set by setClubData.
            if (permissionRequest == null) {
                permissionRequest = new CheckRecruitPermissionApi(null, new CheckRecruitPermissionApi.OnCheckPermissionListener() {
                    @Override
                    public void onStart() {
                        ContextUtil.getInstance().getDialogManager().showLoadingDialog();
                    }

                    @Override
                    public void onCheckApplyPermissionSuccess() {

                    }

                    @Override
                    public void onCheckInvitePermissionSuccess() {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A694);
                        // getContext() must be an Activity here; the result returns to that
                        // Activity's onActivityResult with request code 1000.
                        Intent intent = InviteJoinClubController.getStartIntent(((Activity) getContext()), SettingsManagement.getComicClubId(), mUserId);
                        ((Activity) getContext()).startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onFinally() {
                        ContextUtil.getInstance().getDialogManager().dismissLoadingDialog();
                    }
                });
            }

            // With no stored club id the tap only logs a trace: no request is sent and the loading
            // dialog never shows.
            if (StringUtils.isUnsetID(SettingsManagement.getComicClubId())) {
                CreateUtils.trace(this, "onClickInviteJoinClub() 你还没有加入漫画社 ", getContext().getResources().getString(R.string.fragment_daily_not_add_comic_club_msg));
            } else {
                // Sends the club id from SettingsManagement, not the one shown in this view,
                // together with the displayed user's id.
                permissionRequest.checkInvitePermission(SettingsManagement.getComicClubId(), mUserId);
            }
        }

    }
}
