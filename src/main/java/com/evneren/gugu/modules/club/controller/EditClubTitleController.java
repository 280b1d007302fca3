/*
 * Configures the shared title-and-intro editing screen to edit a club's name. The static helpers
 * pack the controller class, edit key, starting text, club image and intro into the launch intent,
 * and onParseIntentData reads the image and intro back. On OK, the trimmed title is returned
 * directly when no edit key was given. Otherwise it is first saved with the club's current image
 * and intro, and the server's returned intro and icon join the result.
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

public class EditClubTitleController extends EditTitleAndIntroActivity.AbsEditTitleController {
    public static final String INTENT_KEY_INTRO = "key_intro";
    public static final String INTENT_KEY_IMAGE_URL = "key_image_url";
    private String mImageUrl;
    /**
     * The image and intro are only carried through so they can be resent unchanged with the new
     * name.
     */
    private String mIntro;
    /**
     * Held as a field so the success callback extends the result intent built in onClickOK.
     */
    private Intent intent;

    public static void open(Activity activity, int requestCode, Class<? extends EditTitleAndIntroActivity.IEditTitleAndIntroController> controllerClass, String key, String default_text, String club_face, String club_intro) {
        Intent intent = new Intent(activity, EditTitleAndIntroActivity.class);
        attachControllerInfoToIntent(intent, controllerClass, key, default_text, club_face, club_intro);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Intent attachControllerInfoToIntent(Intent intent, Class<? extends EditTitleAndIntroActivity.IEditTitleAndIntroController> controllerClass, String key, String default_text, String club_face, String club_intro) {
        ControllerBuilder.attachControllerToIntent(intent, controllerClass);
        intent.putExtra("key_edit", key);
        intent.putExtra("request_text", default_text);
        intent.putExtra(INTENT_KEY_INTRO, club_intro);
        intent.putExtra(INTENT_KEY_IMAGE_URL, club_face);
        return intent;
    }

    @Override
    public int getMaxLengthOfTitle() {
        return 10;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.activity_edit_title_club;
    }

    @Override
    public int getTitleTextCountFormatRes() {
        return R.string.activity_edit_intro_club_title_count;
    }

    @Override
    public int getEditTitleHintRes() {
        return R.string.activity_edit_title_club_hint;
    }

    @Override
    public boolean onBackPressed() {
        // && binds tighter than ||, so this matches the intro controller's check. A visible,
        // non-empty title or intro leads to checkStr(): passing returns false, failing shows the
        // quit warning and returns true.
        if (isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle()) ||
                isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro())) {
            if (checkStr()) {
                return false;
            } else {
                mViewHandler.showConfirmDialog(R.string.activity_edit_club_quit_warning_msg);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onParseIntentData(Intent intent) {
        CreateUtils.trace(this,"onParseIntentData()");
        // Base parsing runs first, then the club-specific extras are read.
        super.onParseIntentData(intent);
        mImageUrl = intent.getStringExtra(INTENT_KEY_IMAGE_URL);
        mIntro = intent.getStringExtra(INTENT_KEY_INTRO);
        CreateUtils.trace(this,"onParseIntentData(mImageUrl)=="+mImageUrl);
    }

    @Override
    public void onClickOK() {
        intent = new Intent();
        // The title is trimmed, so " Club " comes back as "Club".
        intent.putExtra("result_text", mViewHandler.getEditTitle().trim());
        // Unlike the intro controller, no result is set before this branch, so in the saving path
        // a result is set only after the save succeeds.
        if (mEditKey == null) {
            mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
            mViewHandler.getActivity().finish();
        }else {
            // Passes the club id from settings, the unchanged image, the trimmed new title and the
            // intro as received.
            RepositoryProvider.providerClub().editComicClub(SettingsManagement.getComicClubId(), mImageUrl, mViewHandler.getEditTitle().trim(), mIntro).subscribe(new Consumer<ClubInfo>() {
                @Override
                public void accept(ClubInfo clubInfo) {
                    ToastUtils.show(R.string.reward_answer_status_modify_success);
                    // The returned description and icon are added beside result_text so the caller
                    // gets the club's saved values.
                    intent.putExtra(INTENT_KEY_INTRO, clubInfo.description);
                    intent.putExtra(INTENT_KEY_IMAGE_URL, clubInfo.icon);
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
                    mViewHandler.getActivity().finish();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // On failure the error is logged and shown, and the screen stays open for
                    // another try.
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                }
            });
        }
    }
}
