/*
 * Edits a reward question's description inside EditTitleAndIntroActivity's title-and-intro editing
 * screen. Pressing OK checks the trimmed text length: at least 10 characters closes the screen and
 * sends the edit request, while an empty text or a text of 1 to 9 characters each reports its own
 * warning through CreateUtils.trace. A successful request records an analytics event and opens the
 * detail page for the question id held in mEditKey. The intro is capped at 60 characters.
 */
package com.evneren.gugu.modules.offer_reward_detail.controller;

import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.offer_reward_detail.OfferRewardDetailActivity;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

public class ReviseRewardQuestionController extends EditTitleAndIntroActivity.AbsEditIntroController{

    public static final int REQUEST_EDIT_REWARD_INTRO = 12;

    @Override
    public void onClickOK() {
        // Length is taken after trimming, matching the trimmed text that the request sends.
        int length = mViewHandler.getEditIntro().toString().trim().length();
        // For example, "  short  " trims to 5 characters and gets the too-short warning, while 12
        // characters after trimming closes the screen. The screen is finished before the request
        // is sent.
        if (length >= 10){
            mViewHandler.getActivity().finish();
            requestApi();
        }else if (length == 0){
            CreateUtils.trace(this,"onClickOK",mViewHandler.getActivity().getString(R.string.controller_revise_reward_question_warning_msg3));
        }else{
            CreateUtils.trace(this,"onClickOK", mViewHandler.getActivity().getString(R.string.controller_revise_reward_question_warning_msg2));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back asks for confirmation only when a shown field holds text and checkStr() returns
        // false. Returning true consumes the back press while the dialog is up.
        if (((isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle())) ||
                (isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro())))&& !checkStr()) {
            mViewHandler.showConfirmDialog(R.string.controller_revise_reward_question_warning_msg);
            return true;
        }
        return false;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.controller_revise_reward_question_title;
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.activity_edit_intro_reward_hint;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.activity_edit_intro_reward_intro_count;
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
    public int getMaxLengthOfIntro() {
        // Together with the 10-character minimum in onClickOK, a description must be 10 to 60
        // characters.
        return 60;
    }

    private void requestApi() {
        // The edited question is identified by mEditKey, and the description is sent trimmed,
        // matching the length check.
        Request.build("?m=Api&c=Comic&a=edit_reward_question")
                .setMethod(0)
                .addUrlParams("id", mEditKey)
                .addUrlParams("question_desc", mViewHandler.getEditIntro().trim())
                .sendRequest(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A819);
                        // mEditKey must hold a decimal integer here, or Integer.parseInt throws.
                        OfferRewardDetailActivity.open(mViewHandler.getActivity(), Integer.parseInt(mEditKey));
                    }

                    @Override
                    protected void onFail(Exception e, String message) {

                    }
                });
    }
}
