/*
 * Shows a single recruitment post, which onInit loads by its id from the server. A post with
 * recruit type 1 is shown as a club post with its icon and member count. Any other type is shown
 * as a personal post with the avatar and a sex icon. The action button is enabled only for certain
 * join-permission statuses. onAction then runs a permission check whose callbacks quick-join, open
 * the apply screen or open the invite screen. mDetail is set only after a successful load, and the
 * click handlers read it directly, so they depend on that load having succeeded.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentDetailActivity;
import com.evneren.gugu.modules.club.api.CheckRecruitPermissionApi;
import com.evneren.gugu.modules.club.api.ComicClubPermissionsApi;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;
import com.evneren.gugu.modules.club.model.RecruitDetail;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

/**
 * 漫画社招募详情
 */
public class RecruitDetailController extends ComicClubRecruitmentDetailActivity.AbsComicClubRecruitmentDetailController {

    /**
     * This key is shared by getStartIntent and onInit.
     */
    public static final String INTENT_RECRUIT_ID = "recruit_id";
    /**
     * The request code for the apply and invite screens, matched in onActivityResult.
     */
    public static final int REQUEST_EDIT = 1000;

    int recruitId;
    Request detailRequest;
    /**
     * Stays null until a success response is parsed. A null value makes initView show the error
     * state.
     */
    RecruitDetail mDetail;
    /**检查加入漫画社权限的接口实现*/
    CheckRecruitPermissionApi permissionRequest;
    /**用于快捷加入漫画社*/
    private ComicClubPermissionsApi mPermissionsApi;

    public static Intent getStartIntent(Activity activity, int recruitId) {
        Intent intent = new Intent(activity, ComicClubRecruitmentDetailActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, RecruitDetailController.class);
        intent.putExtra(INTENT_RECRUIT_ID, recruitId);
        return intent;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful apply or invite passes its RESULT_OK up and also closes this detail screen.
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            mViewHandler.getActivity().setResult(resultCode);
            mViewHandler.getActivity().finish();
        }
    }

    @Override
    public void onInit(Intent intent) {
        // Defaults to 0 when the extra is missing, and 0 is then sent as the recruit id.
        recruitId = intent.getIntExtra(INTENT_RECRUIT_ID, 0);
        // The request is kept so onLoadingAgain can resend it with the same recruit id.
        detailRequest = Request.build("?m=Api&c=club&a=get_recruit_info")
                .setMethod(0)
                .addUrlParams("recruit_id", String.valueOf(recruitId))
                .sendRequest(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onStart() {
                        mViewHandler.setLoading();
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        mDetail = result.getSuccess(RecruitDetail.class);
                        // initView does its own null check, so an unparseable body still ends in
                        // the error state.
                        initView();
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                        CreateUtils.trace(this, message);
                        mViewHandler.setError();
                    }
                });
    }

    private void initView() {
        if (mDetail != null) {

            // type 1 表示 漫画社   2 表示个人
            if(mDetail.getType().getRecruit_type_id() == 1){
                // A club post uses the club icon, which passes through the Qiniu URL helpers
                // before being shown as the header image.
                String url = QiniuUtil.getImagePressUrl(
                        QiniuUtil.fixQiniuServerUrl(mDetail.getClub().icon), 45, 45, 90);
                mViewHandler.setHeaderImage(url);
                // Passing 0 shows no icon beside a club name, unlike the sex icons used for users.
                mViewHandler.setName(mDetail.getClub().name, 0);
                // Member count and maximum fill the format string, which is then read as HTML. For
                // example, 12 and 30 both go into the one formatted line.
                mViewHandler.setState(true, R.drawable.comic_club_menber_icon, Html.fromHtml(
                        mViewHandler.getActivity().getString(R.string.comic_club_member_scale,
                        mDetail.getClub().memberNum, mDetail.getClub().maxMemberNum)));
            }else{
                String url = QiniuUtil.getImagePressUrl(
                        QiniuUtil.fixQiniuServerUrl(mDetail.getUser().getAvatar()), 45, 45, 90);
                mViewHandler.setHeaderImage(url);

                // A sex of 1 shows the male icon, and every other value, including 0, shows the
                // female icon.
                if(mDetail.getUser().getSex() == 1){
                    mViewHandler.setName(mDetail.getUser().getNickname(), R.drawable.gugu_sex_male); // 男
                }else{
                    mViewHandler.setName(mDetail.getUser().getNickname(), R.drawable.gugu_sex_female); // 女
                }

                mViewHandler.setState(false, 0, null);
            }
            mViewHandler.setTitleBarText(mDetail.getType().getName());
            mViewHandler.setType(mDetail.getType().getName());
            mViewHandler.setTime(mDetail.getCreate_time());
            mViewHandler.setDetail(mDetail.getContent());
            // The action is enabled only for statuses 1, 4 or 6. For example, status 2 still shows
            // its status name, but the button cannot be pressed.
            int canClick = mDetail.getStatus().getJoin_permiss_status_id();
            boolean flag = canClick == 1 || canClick == 4 || canClick == 6;
            mViewHandler.setAction(mDetail.getStatus().getName(), flag);
            // Switches to the normal view only after every field is filled.
            mViewHandler.setNormal();
            mViewHandler.setPlan(mDetail.getWork_info());
        } else {
            mViewHandler.setError();
        }
    }

    @Override
    public void onLoadingAgain() {
        // Resends the request built in onInit, using the same recruit id and callback.
        detailRequest.sendRequest();
    }

    @Override
    public void onClickRecruitmentPlanItemView() {
        // A work_status of 2 shows a message instead of opening the project.
        if(mDetail.getWork_info().getWork_status() == 2) { //work_status 2:不可用
            CreateUtils.trace(this, "plan disable",
                    GuGuContextUtil.getApplication().getString(R.string.plan_disable));
        } else {
            ComicProjectReadActivity.open(mViewHandler.getActivity(), mDetail.getWork_info().getWork_id());
        }
    }

    @Override
    public void onAction() {
        // The listener and API are created on the first tap and reused afterwards.
        if (permissionRequest == null)
            permissionRequest = new CheckRecruitPermissionApi(mViewHandler.getActivity(), new CheckRecruitPermissionApi.OnCheckPermissionListener() {
                @Override
                public void onStart() {
                    mViewHandler.showLoadingDialog();
                }

                @Override
                public void onCheckApplyPermissionSuccess() {
                    //可申请
                    if(mDetail.getStatus().getJoin_permiss_status_id() == 6){
                        quickJoinComicClub(mDetail.getClub().id);
                    }else {
                        Intent intent = ApplyJoinClubController.getStartIntent(mViewHandler.getActivity(), mDetail.getClub().id);
                        mViewHandler.getActivity().startActivityForResult(intent, REQUEST_EDIT);
                    }
                }

                @Override
                public void onCheckInvitePermissionSuccess() {
                    // 可邀请
                    Intent intent = InviteJoinClubController.getStartIntent(mViewHandler.getActivity(), SettingsManagement.getComicClubId(), mDetail.getUser().getUser_id());
                    mViewHandler.getActivity().startActivityForResult(intent, REQUEST_EDIT);
                }

                @Override
                public void onFinally() {
                    mViewHandler.dismissLoadingDialog();
                }
            });

        // Club posts and status 6 go through the apply check. Personal posts go through the invite
        // check only when the current user has a club id, and otherwise only a message is shown.
        if(mDetail.getType().getRecruit_type_id() == 1 || mDetail.getStatus().getJoin_permiss_status_id() == 6){ //若权限为6
            permissionRequest.checkApplyPermission(mDetail.getClub().id);
        }else {
            if (StringUtils.isUnsetID(SettingsManagement.getComicClubId())){
                CreateUtils.trace(this,"onAction()",
                        mViewHandler.getActivity().getString(R.string.fragment_daily_not_add_comic_club_msg));
            }else {
                permissionRequest.checkInvitePermission(SettingsManagement.getComicClubId(), mDetail.getUser().getUser_id());
            }
        }
    }

    private void quickJoinComicClub(String clubId){
        if (mPermissionsApi == null){
            mPermissionsApi = new ComicClubPermissionsApi(mViewHandler.getActivity());
        }

        mPermissionsApi.quickJoinClub(clubId, new ComicClubPermissionsApi.PermissionChangeCallback() {
            @Override
            public void onPermissionChanged(ComicClubPermissionItem permissionItem) {
                // Only a true result moves on. A false result does nothing visible.
                if (permissionItem.isResult()){
                    notifyJoinSuccess();
                }
            }

            @Override
            public void onError(String message) {
                CreateUtils.trace(RecruitDetailController.this,
                        "quickJoinComicClub() 失败", message);
            }
        });
    }

    /**
     * 快捷加入漫画社成功
     */
    private void notifyJoinSuccess(){
        // After a quick join, the app navigates to HomeActivity.
        IntentUtil.startActivity(mViewHandler.getActivity(), HomeActivity.class);
    }

    @Override
    public void onClickInfo() {
        // type 1 为漫画社信息  2为 个人信息
        if(mDetail.getType().getRecruit_type_id() == 1){
            OtherComicClubMainActivity.open(new ContextProxy(mViewHandler.getActivity()), mDetail.getClub().id);
        }else{
            AnotherNewActivity.open(mViewHandler.getActivity(), String.valueOf(mDetail.getUser().getUser_id()));
        }
    }
}
