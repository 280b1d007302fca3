/*
 * Configures the shared title-and-intro editing screen to edit a club's introduction. open and
 * attachControllerInfoToIntent pack the controller class, edit key, starting text, club image and
 * club name into the launch intent, and onParseIntentData reads the image and name back. On OK,
 * the trimmed intro is returned to the caller directly when no edit key was given. Otherwise it is
 * first saved with the club's current image and name, and the server's returned name and icon are
 * added to the result.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.functions.Consumer;

public class EditClubIntroController extends EditTitleAndIntroActivity.AbsEditIntroController {
    public static final String INTENT_KEY_CLUB_NAME = "key_club_name";
    public static final String INTENT_KEY_IMAGE_URL = "key_image_url";
    /**
     * The image and name are not edited here, but editComicClub takes them alongside the intro, so
     * they are resent unchanged.
     */
    private String mImageUrl;
    /**
     * Held as a field so the success callback adds its extras to the same result intent created in
     * onClickOK.
     */
    private Intent intent;
    private String mClubName;

    public static void open(Activity activity, int requestCode, Class<? extends EditTitleAndIntroActivity.IEditTitleAndIntroController> controllerClass, String key, String default_text, String club_face, String club_name) {
        Intent intent = new Intent(activity, EditTitleAndIntroActivity.class);
        attachControllerInfoToIntent(intent, controllerClass, key, default_text, club_face, club_name);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Intent attachControllerInfoToIntent(Intent intent, Class<? extends EditTitleAndIntroActivity.IEditTitleAndIntroController> controllerClass, String key, String default_text, String club_face, String club_name) {
        ControllerBuilder.attachControllerToIntent(intent, controllerClass);
        intent.putExtra("key_edit", key);
        intent.putExtra("request_text", default_text);
        // Name and image travel under the class constants so onParseIntentData reads them back
        // with the same keys.
        intent.putExtra(INTENT_KEY_CLUB_NAME, club_name);
        intent.putExtra(INTENT_KEY_IMAGE_URL, club_face);
        return intent;
    }

    @Override
    public void onParseIntentData(Intent intent) {
        CreateUtils.trace(this,"onParseIntentData()");
        // Base parsing runs first, then the club-specific extras are read.
        super.onParseIntentData(intent);
        mImageUrl = intent.getStringExtra(INTENT_KEY_IMAGE_URL);
        mClubName = intent.getStringExtra(INTENT_KEY_CLUB_NAME);
        CreateUtils.trace(this,"onParseIntentData(mImageUrl)=="+mImageUrl);
    }

    @Override
    public int getMaxLengthOfIntro() {
        return 50;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.activity_edit_intro_club;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.activity_edit_intro_club_intro_count;
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.activity_edit_intro_club_hint;
    }

    @Override
    public void onClickOK() {
        intent = new Intent();
        // The text is trimmed, so "  hello " comes back as "hello".
        intent.putExtra("result_text", mViewHandler.getEditIntro().trim());
        // Because the result is set before the branch, the activity already holds RESULT_OK with
        // the edited text while the save below is still pending.
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
        if (mEditKey == null) {
            mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
            mViewHandler.getActivity().finish();
        }else {
            // Sends the whole club record: the club id from settings, the unchanged image and name
            // from the intent, and the trimmed intro.
            RepositoryProvider.providerClub().editComicClub(SettingsManagement.getComicClubId(), mImageUrl, mClubName, mViewHandler.getEditIntro().trim()).subscribe(new Consumer<ClubInfo>() {
                @Override
                public void accept(ClubInfo clubInfo) {
                    ToastUtils.show(R.string.reward_answer_status_modify_success);
                    // The server's saved name and icon join result_text so the caller gets the
                    // club's stored values.
                    intent.putExtra(INTENT_KEY_CLUB_NAME, clubInfo.name);
                    intent.putExtra(INTENT_KEY_IMAGE_URL, clubInfo.icon);
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
                    mViewHandler.getActivity().finish();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // On failure the error is logged and its description shown, and the screen
                    // stays open.
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only a visible, non-empty field leads to checkStr(). When it passes, false is returned.
        // When it fails, the quit warning is shown and true is returned. Empty fields return
        // false.
        if ((isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle())) ||
                (isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro()))) {
            if (checkStr()) {
                return false;
            } else {
                mViewHandler.showConfirmDialog(R.string.activity_edit_club_quit_warning_msg);
                return true;
            }
        }
        return false;
    }
}
