/*
 * Drives the shared edit-intro screen when it is used to invite one user into a club.
 * getStartIntent stores the club and user ids as extras, and onParseIntentData reads them back
 * into fields. onClickOK sends the entered intro text as an invite request. On success it posts an
 * InviteEvent, returns RESULT_OK and finishes, so a caller started for result can react. The
 * request object is built on the first click and reused for every later send.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.module.cooperation.home.data.InviteEvent;
import com.evneren.gugu.modules.club.model.ID;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 邀请别人入漫画社控制层
 */
public class InviteJoinClubController extends EditTitleAndIntroActivity.AbsEditIntroController {

    String clubID;
    /**
     * Set to -1 when the extra is absent, and then sent as the text "-1".
     */
    int userID;
    Request request;

    public static Intent getStartIntent(Activity activity, String clubID, int userID){
        Intent intent = new Intent(activity, EditTitleAndIntroActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, InviteJoinClubController.class);
        // These extra keys must match the ones read in onParseIntentData.
        intent.putExtra("club_id", clubID);
        intent.putExtra("join_user_id", userID);
        return intent;
    }

    @Override
    public boolean onBackPressed() {
        // The confirm dialog appears only when a shown field has text and checkStr() returns
        // false. Returning true consumes the back press while the dialog is up, and false leaves
        // the normal back handling.
        if ((isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle())) || (isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro()))) {
            if (this.checkStr()) {
                return false;
            }
            mViewHandler.showConfirmDialog(R.string.activity_edit_intro_recruitment_center_recruit_warning_title, R.string.activity_edit_intro_recruitment_center_recruit_warning_msg_invite, R.string.activity_edit_intro_recruitment_center_recruit_warning_btnleft, R.string.activity_edit_intro_recruitment_center_recruit_warning_btnright);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onParseIntentData(Intent intent) {
        super.onParseIntentData(intent);
        clubID = intent.getStringExtra("club_id");
        userID = intent.getIntExtra("join_user_id", -1);
    }

    @Override
    public void onClickOK() {
        // The request and its callback are created once, so later taps resend through the same
        // object with freshly added body params.
        if (request == null) {
            request =  Request.build("?m=Api&c=club&a=add_join")
                    .setMethod(1)
                    .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                        @Override
                        protected void onStart() {
                            mViewHandler.showLoadingDialog();
                        }

                        @Override
                        protected void onSuccess(ApiResult result) {
                            // Success needs both a successful API result and a returned id greater
                            // than zero. Anything else falls through to the failure trace below.
                            if(result != null && result.isSuccess()){
                                ID model = result.getSuccess(ID.class);
                                if(model != null && model.getId() > 0){
                                    CreateUtils.trace(InviteJoinClubController.this, "invite success", result.getMessage().getMessage());
                                    // The invited user id is posted as a string, so 42 is sent as
                                    // "42".
                                    EventBus.getDefault().post(new InviteEvent(String.valueOf(userID))); // 字符串
                                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                                    mViewHandler.getActivity().finish();
                                    return;
                                }
                            }
                            // Reached for a null result, an unsuccessful result, or a missing or
                            // non-positive id, and it always shows the generic API failure string.
                            CreateUtils.trace(this, "invite somebody to club fail", mViewHandler.getActivity().getString(R.string.api_failure));
                        }

                        @Override
                        protected void onFail(Exception e, String message) {
                        }

                        @Override
                        protected void onFinally() {
                            mViewHandler.dismissLoadingDialog();
                        }
                    });
        }
        // String.valueOf turns a null clubID into the text "null". The type is fixed at "2", and
        // the content is whatever intro text is in the editor.
        request.addBodyParams("club_id", String.valueOf(clubID))
                .addBodyParams("type", "2")
                .addBodyParams("join_user_id", String.valueOf(userID))
                .addBodyParams("content", mViewHandler.getEditIntro())
                .sendRequest();
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.comic_club_apply_or_invite_hint;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.comic_club_invite_it_join;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.serials_add_intro_count;
    }

    @Override
    public int getMaxLengthOfIntro() {
        // Caps the intro at 200 characters, and the count format resource displays that limit.
        return 200;
    }
}
