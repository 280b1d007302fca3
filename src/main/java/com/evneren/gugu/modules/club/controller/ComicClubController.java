/*
 * Drives the screen for a comic club the user is viewing, reading the club id from the launching
 * Intent on every resume and loading the club page to fill the view handler. The loaded
 * ClubHomePageData is kept in a field that the tap handlers (magazine, members, honour, join)
 * check before acting, so taps made before the first successful load do nothing. Joining takes one
 * of two paths: a direct quick join that then opens the home screen, or a permission check that
 * opens the apply screen for a result. Follow state is toggled through a shared follow API created
 * during loading.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.activity.ClubMemberActivity;
import com.evneren.gugu.modules.club.activity.ComicClubActivity;
import com.evneren.gugu.modules.club.activity.ComicClubHonourActivity;
import com.evneren.gugu.modules.club.api.CheckRecruitPermissionApi;
import com.evneren.gugu.modules.club.api.ComicClubPageApi;
import com.evneren.gugu.modules.club.api.ComicClubPermissionsApi;
import com.evneren.gugu.modules.club.api.FollowOrUnFollowClubApi;
import com.evneren.gugu.modules.club.model.ClubHomePageData;
import com.evneren.gugu.modules.club.model.ComicClubHomePageData;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.plan.activity.PlanListActivity;
import com.evneren.gugu.modules.weibo.WeiboAnotherActivity;

/**
 * 频道控制
 */
public class ComicClubController extends ComicClubActivity.AbsComicClubActivityController implements FollowOrUnFollowClubApi.IFollowOrUnFollowClubApi {

    /**
     * Cast to ComicClubActivity in the join paths, so it must be an instance of that class
     * whenever the join paths run.
     */
    private FragmentActivity act;
    private String clubId;
    /**
     * Stays null until the first successful page load; a later load replaces it.
     */
    private ClubHomePageData data;
    private ComicClubPageApi comicClubPageApi;
    private FollowOrUnFollowClubApi mFollowOrUnFollowClubApi;
    private CheckRecruitPermissionApi permissionRequest;
    private ComicClubPermissionsApi mPermissionsApi;

    public ComicClubController(FragmentActivity act) {
        this.act = act;
    }

    @Override
    public void onResume() {
        super.onResume();
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A563);
        initData(act);
    }

    @Override public void onPause() {
        super.onPause();
    }

    private void initData(FragmentActivity act) {
        // Re-read on each resume; when the id is unset the method returns before any API object is
        // built and before the loading dialog is shown.
        clubId = act.getIntent().getStringExtra("clubId");
        if (StringUtil.isUnsetID(clubId)) {
            CreateUtils.trace(this, "ComicClubController() clubId = 0");
            return;
        }

        viewHandler.showFollow(clubId);

        // The API objects are built once and reused across resumes.
        if (comicClubPageApi == null) {
            comicClubPageApi = new ComicClubPageApi(act);
        }

        if (mFollowOrUnFollowClubApi == null) {
            mFollowOrUnFollowClubApi = new FollowOrUnFollowClubApi(act, this);
        }

        viewHandler.showLoadingDialog();
        comicClubPageApi.comicClubPage(clubId, new ComicClubPageApi.IComicClubPageApiCallBack() {
            @Override
            public void onComicClubPageApiSucceed(ClubHomePageData data) {
                ComicClubController.this.data = data;
                viewHandler.dismissLoadingDialog();
                // Level and member counts are numbers turned into strings for the view; members
                // are shown as current and allowed totals.
                viewHandler.setLevel(String.valueOf(data.getLevel()));
                viewHandler.setMember(String.valueOf(data.getMember_num()), String.valueOf(data.getAllow_member_num()));
                viewHandler.setName(data.getName());
                viewHandler.setBg(data.getImg_small());
                viewHandler.setDes(data.getDescp());
                viewHandler.setJoinState(data.getStatus());
                viewHandler.setLogo(data.getLogo_url(), data.getLogo_frame());
                viewHandler.setStyle(data.getStyle_name());
                viewHandler.setFollow(data.getHas_follow());
            }

            @Override
            public void onComicClubPageApiNetworkError() {
                // A network error only hides the dialog and leaves the previous data, or null on
                // the first load, in place.
                viewHandler.dismissLoadingDialog();
            }

            @Override
            public void onComicClubPageApiServiceError(ComicClubHomePageData data) {
                viewHandler.dismissLoadingDialog();
                // A service error closes the whole screen.
                act.finish();
            }
        });
    }

    @Override
    public void onMagazine() {
        CreateUtils.trace(this, "onPlan() 周刊");
        if (data != null) {
            UmengTrackUtils.clickMagazineInClub();
            clickMagazine();
        }
    }

    @Override
    public void onMamber() {
        CreateUtils.trace(this, "onMamber() 成员");
        if (data != null) {
            UmengTrackUtils.clickMemberInClub();
            ClubMemberActivity.open(act, clubId, data.getName());
        }
    }

    @Override
    public void onHonor() {
        CreateUtils.trace(this, "onHonor() 荣誉");
        if (data != null) {
            ComicClubHonourActivity.open(act, "" + data.getClub_id());
        }
    }

    @Override
    public void onJoin() {
        // The branch is chosen by the join permission status id: the value 6 takes the quick-join
        // path, any other value runs the permission check.
        if (data != null) {
            if (data.getStatus().getJoin_permiss_status_id() == 6) {
                quickJoinComicClub(data.getClub_id());
            } else {
                UmengTrackUtils.clickJoinInClub();
                // The permission request and its listener are built on the first tap and reused;
                // the listener reads the data field when each callback fires, not when it was
                // built.
                if (permissionRequest == null) {
                    permissionRequest = new CheckRecruitPermissionApi(act, new CheckRecruitPermissionApi.OnCheckPermissionListener() {
                        @Override
                        public void onStart() {
                            ((ComicClubActivity) act).showLoadingDialog();
                        }

                        @Override
                        public void onCheckApplyPermissionSuccess() {
                            Intent intent = ApplyJoinClubController.getStartIntent(act, data.getClub_id());
                            // The apply screen is opened with request code 1000 so its result
                            // comes back to this activity.
                            act.startActivityForResult(intent, 1000);
                        }

                        @Override
                        public void onCheckInvitePermissionSuccess() {

                        }

                        @Override
                        public void onFinally() {
                            ((ComicClubActivity) act).dismissLoadingDialog();
                        }
                    });
                }
                // Runs on every non-quick join tap, including the first one that built the
                // request.
                permissionRequest.checkApplyPermission(data.getClub_id());
            }
        }
    }

    private void quickJoinComicClub(String clubId) {
        if (mPermissionsApi == null) {
            mPermissionsApi = new ComicClubPermissionsApi(act);
        }
        ((ComicClubActivity) act).showLoadingDialog();
        // Both callbacks hide the dialog shown just above, so it is dismissed whether the join
        // succeeds, is refused or errors.
        mPermissionsApi.quickJoinClub(clubId, new ComicClubPermissionsApi.PermissionChangeCallback() {
            @Override
            public void onPermissionChanged(ComicClubPermissionItem result) {
                ((ComicClubActivity) act).dismissLoadingDialog();
                // A refused join is only traced; the user stays on this screen.
                if (result.isResult()) {
                    notifyJoinSuccess();
                } else {
                    CreateUtils.trace(this, "quickJoinComicClub() 失败");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ((ComicClubActivity) act).dismissLoadingDialog();
                CreateUtils.trace(ComicClubController.this, "quickJoinComicClub() 失败");
            }
        });
    }

    private void notifyJoinSuccess() {
        CreateUtils.trace(this, "join club success", ContextUtil.getApplication().getString(R.string.comic_club_join_success));
        Bundle bundle = new Bundle();
        // Passes index 2 to HomeActivity through the bundle key extra_index.
        bundle.putInt("extra_index", 2);
        TPUtil.startActivity(act, HomeActivity.class, bundle);
    }

    @Override
    public void onBack() {
        act.onBackPressed();
    }

    @Override
    public void onFollow() {
        // The tracked value is the state being switched to, read before the toggle below changes
        // it.
        UmengTrackUtils.followInClub(!viewHandler.isFollow());
        // Uses mFollowOrUnFollowClubApi, which is only created once initData has passed the clubId
        // check.
        if (viewHandler.isFollow()) {
            mFollowOrUnFollowClubApi.unFollow(clubId);
            // The shown follow state flips at once, before the request returns; the follow
            // callbacks below take no action.
            viewHandler.setFollow("0");
        } else {
            mFollowOrUnFollowClubApi.follow(clubId);
            viewHandler.setFollow("1");
        }
    }

    @Override
    public void onWeibo() {
        UmengTrackUtils.clickWeiboInClub();
        WeiboAnotherActivity.open(act, clubId);

    }

    private void clickMagazine() {
        if (data != null) {
            String magazine_id;
            // An unset magazine id is sent as "0", so the plan list always receives a non-empty
            // id.
            if (StringUtil.isUnsetID(data.getMagazine_id())) {
                magazine_id = "0";
            } else {
                magazine_id = data.getMagazine_id();
            }
            // Compares the club id stored in Settings with the viewed club: a match opens the
            // inside plan list, otherwise the outside one; both send -1 as member type when
            // user_type is null.
            if (Settings.getComicClubId().equals(clubId)) {
                UmengTrackUtils.clickPlanInClub(true);
                PlanListActivity.openPlanListForInside(act, data.getClub_id(), magazine_id, data.getUser_type() != null ? data.getUser_type().getMember_type_id() : -1);
            } else {
                UmengTrackUtils.clickPlanInClub(false);
                PlanListActivity.openPlanListForOutside(act, data.getClub_id(), magazine_id, data.getUser_type() != null ? data.getUser_type().getMember_type_id() : -1);
            }
        }
    }

    @Override
    public void onFollowOrUnFollowClubApiFollowSuccess() {
    }

    @Override
    public void onFollowOrUnFollowClubApiUnFollowSuccess() {
    }

    @Override
    public void onFollowOrUnFollowClubApiError() {
    }
}
