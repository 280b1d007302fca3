/*
 * Lets the user edit their nickname on the shared title-editing screen and saves it to the server.
 * setup, called from onCreate, builds an UpdateUserApi. On success its callback stores the trimmed
 * text under the nickname settings key, updates the cached user profile, posts a CommonEvent and
 * closes the screen. On error it only hides the loading dialog and logs. onClickOK sends an update
 * only for non-blank text, and update sends a copy of the stored profile with the new nickname and
 * the stored intro.
 */
package com.evneren.gugu.modules.new_user.controller;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateUserApi;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

import org.greenrobot.eventbus.EventBus;

public class NewUserEditorNameController extends EditTitleAndIntroActivity.AbsEditTitleController {

    private UpdateUserApi _updateUserApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup(){
        CreateUtils.trace(this, "setup()");
        // Both callbacks dismiss the loading dialog that update() shows before sending. The
        // callbacks read the edit field again instead of reusing the value that was sent.
        _updateUserApi = new UpdateUserApi(mViewHandler.getActivity(), new UpdateUserApi.IUpdateUserCallback() {
            @Override
            public void onUpdateUserSuccess(JsonElement element) {
                mViewHandler.getActivity().dismissLoadingDialog();
                // 保存昵称
                Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, mViewHandler.getEditTitle().trim());
                CreateUtils.trace(mViewHandler.getActivity(), "onUpdateUserSuccess() ",
                        mViewHandler.getActivity(), R.string.update_success);
                user userProfile = Settings.getUserProfile();
                // The cached profile is patched, and CommonEvent(3) posted, only when a profile is
                // stored. The screen closes in either case.
                if(userProfile != null){
                    userProfile.setNickname(mViewHandler.getEditTitle().trim());
                    Settings.setUserProfile(userProfile);
                    EventBus.getDefault().post(new CommonEvent(3));
                }
                onBackPressed();
            }

            @Override
            public void onUpdateUserError(Exception e, String message) {
                mViewHandler.getActivity().dismissLoadingDialog();
                CreateUtils.trace(mViewHandler.getActivity(), "onUserProfileNetworkError() "+e);
            }

        });
    }
    @Override
    public void onClickOK() {
        // Whitespace-only input counts as empty. For example, "  " trims to length 0 and shows the
        // error string instead of sending a request.
        if(mViewHandler.getEditTitle().trim().length()>0){
            update();
        }else{
            CreateUtils.trace(mViewHandler.getActivity(), "点击确定", mViewHandler.getActivity(), R.string.gugu_error401);
        }
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.eia_edit_nickname;
    }

    @Override
    public int getEditTitleHintRes() {
        return R.string.eia_hint_username;
    }

    @Override
    public int getTitleTextCountFormatRes() {
        return R.string.serials_add_title_count;
    }

    @Override
    public int getMaxLengthOfTitle() {
        return 15;
    }

    @Override
    public boolean onBackPressed() {
        mViewHandler.closeKeyBoard();
        // Closes the keyboard first and finishes the activity 300 ms later. Returning true marks
        // the back press as handled.
        mViewHandler.delayed(300, new Runnable() {
            @Override
            public void run() {
                mViewHandler.getActivity().finish();
            }
        });
        return true;
    }

    public void update(){
        mViewHandler.getActivity().showLoadingDialog();
        user original = Settings.getUserProfile();
        // Round-trips the stored profile through a JSON tree so the nickname and intro are set on
        // a separate object. The cached profile changes only in the success callback.
        JsonElement jsonElement = JSONHelper.toJsonTree(original, user.class);

        user _user = JSONHelper.fromJson(jsonElement, user.class);
        _user.setNickname(mViewHandler.getEditTitle().trim());
        _user.setIntro(Settings.getVal(Constants.KEY_USERFRAGMENT_INTRO));

        _updateUserApi.update(_user);
    }
}
