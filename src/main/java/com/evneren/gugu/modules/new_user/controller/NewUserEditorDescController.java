package com.evneren.gugu.modules.new_user.controller;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateUserApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the user's signature (intro) text, capped at 20 characters, and saves it to the user
 * profile.
 */
public class NewUserEditorDescController extends EditTitleAndIntroActivity.AbsEditIntroController {

    private UpdateUserApi _updateUserApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        CreateUtils.trace(this, "setup()");

        _updateUserApi = new UpdateUserApi(mViewHandler.getActivity(), new UpdateUserApi.IUpdateUserCallback() {
            @Override
            public void onUpdateUserSuccess(JsonElement _UserProfile) {
                // The edit field is read again here rather than taken from the sent profile, so
                // this stores whatever the field holds when the success arrives.
                SettingsManagement.user().put("KeyUserfragmentIntro", mViewHandler.getEditIntro().trim());
                mViewHandler.getActivity().dismissLoadingDialog();
                CreateUtils.trace(mViewHandler.getActivity(), "onUpdateUserSuccess() ", mViewHandler.getActivity(), R.string.update_success);
                UserProfile profile = Settings.getUserProfile();
                // Without a cached profile, the local update and the CommonEvent are skipped, but
                // the screen still closes.
                if (profile != null) {
                    profile.intro = mViewHandler.getEditIntro().trim();
                    Settings.setUserProfile(profile);
                    EventBus.getDefault().post(new CommonEvent(3));
                }
                onBackPressed();
            }

            @Override
            public void onUpdateUserError(Exception exception, String operationType) {
                mViewHandler.getActivity().dismissLoadingDialog();
                CreateUtils.trace(mViewHandler.getActivity(), "onUserProfileNetworkError() " + exception);
            }
        });
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.eia_edit_signature;
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.eia_hint_signature;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.eia_intro_count;
    }

    @Override
    public void onClickOK() {
        // Blank or whitespace-only text is never sent. It only triggers the trace message below.
        if ((mViewHandler.getEditIntro().trim().length() > 0)) {
            // The text goes through chackContent first. Only a true result reaches update(); false
            // clears the field and shows a toast.
            RepositoryProvider.providerCommon().chackContent(mViewHandler.getEditIntro().trim())
                    .doOnSubscribe(disposable -> mViewHandler.getActivity().showLoadingDialog())
                    .compose(mViewHandler.getActivity().bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(chackContentBean -> {
                        mViewHandler.getActivity().dismissLoadingDialog();
                        if (chackContentBean){
                            update();
                        }else {
                            mViewHandler.setIntroText("");
                            ToastUtils.show(com.evneren.gugu.R.string.eia_illegal_signature);
                        }
                    },throwable -> {
                        mViewHandler.getActivity().dismissLoadingDialog();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        } else {
            CreateUtils.trace(mViewHandler.getActivity(), "点击确定", mViewHandler.getActivity(),
                    R.string.gugu_error401);
        }
    }

    @Override
    public int getMaxLengthOfIntro() {
        return 20;
    }

    @Override
    public boolean onBackPressed() {
        mViewHandler.closeKeyBoard();
        // Hides the keyboard first and finishes 300 ms later. Returning true marks the back press
        // as handled.
        mViewHandler.delayed(300L, new Runnable() {
            @Override
            public void run() {
                mViewHandler.getActivity().finish();
            }
        });
        return true;
    }

    public void update() {
        mViewHandler.getActivity().showLoadingDialog();
        UserProfile profile = Settings.getUserProfile();
        if (profile == null) {
            return;
        }

        // The JSON round trip gives a separate copy, so the cached profile object is not changed
        // in place.
        JsonElement jsonElement = JSONHelper.toJsonTree(profile, UserProfile.class);
        UserProfile newProfile = JSONHelper.fromJson(jsonElement, UserProfile.class);
        // The nickname is left out of the request. The cached profile takes the new intro only
        // once the server accepts it.
        newProfile.nickname = null;
        newProfile.intro = mViewHandler.getEditIntro().trim();
        _updateUserApi.update(newProfile);
    }

    @Override
    public int getHeight() {
        return ScreenUtil.dpToPx(100);
    }
}
