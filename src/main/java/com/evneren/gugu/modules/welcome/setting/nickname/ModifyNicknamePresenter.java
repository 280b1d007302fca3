/*
 * Handles saving and generating nicknames for the edit screen. A save first checks the text with
 * the common repository's content check, then sends the stored UserProfile with the new name
 * through UpdateUserApi. On success it writes the name to SettingsManagement and the stored
 * profile, shows a toast, posts CommonEvent(3) and backs out of the page. An error_375 failure
 * instead shows the warning, the clear button and two locally built suggestions. The random button
 * fetches a name with a direct Request, then resets the warning and the suggestion line.
 */
package com.evneren.gugu.modules.welcome.setting.nickname;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.users.UpdateUserApi;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

public class ModifyNicknamePresenter implements ModifyNicknameContract.Presenter {

    private UpdateUserApi updateUserApi;
    protected ModifyNicknameContract.View view;
    protected Activity activity;

    /**
     * activity stays null when the view is not an Activity, and UpdateUserApi then receives that
     * null.
     */
    public ModifyNicknamePresenter(ModifyNicknameContract.View view) {
        this.view = view;
        if (view instanceof Activity) {
            this.activity = (Activity) view;
        }
    }

    @Override
    public void onSetNicknameClick() {
        // Empty or all-space text never reaches the server; it shows the enter-name hint as a
        // toast.
        if (!TextUtils.isEmpty(view.getNickname())) {
            RepositoryProvider.providerCommon().chackContent(view.getNickname())
                    .doOnSubscribe(disposable -> view.showLoading())
                    .compose(view.bindToLifeCycle())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribe(isLegal -> {
                        // The check's loading dialog is closed before modifyNickname opens its
                        // own.
                        view.closeLoading();
                        if (isLegal) {
                            modifyNickname();
                        } else {
                            view.onIllegalNickname();
                        }
                    }, e -> {
                        view.closeLoading();
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    });
        } else {
            ToastUtils.show(R.string.eia_hint_username);
        }
    }

    private void modifyNickname() {
        // Created once and reused, so its callbacks always read this presenter's view.
        if (updateUserApi == null) {
            updateUserApi = new UpdateUserApi(this.activity, new UpdateUserApi.IUpdateUserCallback() {
                @Override
                public void onUpdateUserSuccess(JsonElement data) {
                    view.closeLoading();
                    // The nickname is read from the view again here, so the field's text at
                    // success time is what gets stored.
                    SettingsManagement.user().put("KeyUserfragmentNickname", view.getNickname());
                    UserProfile userProfile = Settings.getUserProfile();
                    if (userProfile != null) {
                        userProfile.nickname = view.getNickname();
                        Settings.setUserProfile(userProfile);
                    }
                    onUpdateNickNameSuccessNext();
                }

                @Override
                public void onUpdateUserError(Exception exception, String responseString) {
                    view.closeLoading();
                    // Other failures only close the loading dialog and show no message.
                    if ((exception instanceof ApiException) && "error_375".equals(((ApiException) exception).getErrorCode())) {
                        view.setNicknameWarning(ModifyNicknameContract.NICKNAME_STATUS_WARN);
                        view.setClearVisibility(ModifyNicknameContract.VISIBLE);
                        view.setNicknameSuggest(getSuggestNickname());
                    }
                }
            });
        }
        view.showLoading();
        UserProfile userProfile = Settings.getUserProfile();
        // The profile from Settings gets the field's name before it is sent.
        userProfile.nickname = view.getNickname();
        updateUserApi.update(userProfile, false);
    }

    @Override
    public void onBtnRandomClick() {
        view.showLoading();
        Request.build("?m=Api&c=User&a=random_nickname").setMethod(0)
                .setRequestCallback(new RequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The name is read from data.nickname of the result, and the loading
                        // dialog closes only after that read.
                        String nickname = result.getData().getAsJsonObject().get("nickname").getAsString();
                        view.closeLoading();
                        view.setNickname(nickname);
                        view.setNicknameWarning(ModifyNicknameContract.NICKNAME_STATUS_INIT);
                        // An empty string hides the suggestion line.
                        view.setNicknameSuggest("");
                    }

                    @Override
                    protected void onFail(Exception e, String errorMessage) {
                        view.closeLoading();
                    }

                }).sendRequest();
    }

    @Override
    public void onUpdateNickNameSuccessNext() {
        LogUtils.d("onUpdateNickNameSuccessNext()");
        ToastUtils.show(R.string.update_success);
        // Listeners of CommonEvent(3) are told before the page backs out; the back step runs only
        // when the view is an Activity.
        EventBus.getDefault().post(new CommonEvent(3));
        if (view instanceof Activity) {
            ((Activity) view).onBackPressed();
        }
    }

    /**
     * Builds two suggestions of the form name plus random digits, joined by 、, or returns "" when
     * the name already has 15 or more characters. maxLen is 3 when at least 4 characters remain,
     * else the remainder minus 1, and each number has maxLen+1 digits. Example: a 10-character
     * name gets 4 digits (1000 to 9999), 14 characters in all; a 13-character name gets 2 digits
     * (10 to 99), 15 in all.
     */
    public String getSuggestNickname() {
        StringBuilder sba = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        int limit = 15;
        boolean isOutMaxLen = view.getNickname().length() >= limit;
        int maxLen = limit - view.getNickname().length() >= 4 ? 3 : limit - view.getNickname().length() - 1;
        // Math.random() is below 1, so the result runs from 10^maxLen to just under 10^(maxLen+1);
        // with maxLen 0 that is 1 to 9.
        int value = (int) (Math.random() * 9 * Math.pow(10, maxLen) + Math.pow(10, maxLen));
        if (isOutMaxLen) {
            return "";
        }

        // the first suggestion must use a number different from the second one
        int valuex = 0;
        boolean same = true;
        // Draws again until valuex differs from value; the first suggestion uses valuex and the
        // second uses value.
        while (same) {
            same = false;
            valuex = (int) (Math.random() * 9 * Math.pow(10, maxLen) + Math.pow(10, maxLen));
            if (valuex == value) {
                same = true;
            }
        }

        sb.append(view.getNickname());
        sb.append(valuex);

        // Cuts to 15 characters at most; with the digit count chosen above, the joined text
        // already fits.
        sba.append(sb.substring(0, sb.length() > limit ? limit : sb.length()));

        sb = new StringBuilder();
        sb.append(view.getNickname());
        sb.append(value);
        sba.append("、").append(sb.substring(0, sb.length() > limit ? limit : sb.length()));
        return sba.toString();
    }
}
