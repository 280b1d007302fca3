/*
 * Drives the nickname screen: saving the typed name, fetching a random one, and proposing
 * alternatives when the server rejects a name with error_375. Each action first shows the view's
 * loading dialog and closes it when the request returns or the input is rejected. After a
 * successful save, the local copies of the name are updated and onUpdateNickNameSuccessNext
 * chooses the next screen; subclasses override that method.
 */
package com.evneren.gugu.modules.welcome.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.users.UpdateUserApi;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.NewRegisterRecommendActivity;
import com.evneren.gugu.modules.welcome.contract.SettingNicknameActivityContract;

public class SettingNicknameActivityPresenter implements SettingNicknameActivityContract.Presenter {

    protected SettingNicknameActivityContract.View view;
    private UpdateUserApi updateUserApi;
    protected Activity activity;


    /**
     * activity is set only when the view is an Activity, and the save path, the empty-name message
     * and the success step all use it.
     */
    public SettingNicknameActivityPresenter(SettingNicknameActivityContract.View view) {
        this.view = view;
        if (view instanceof Activity) {
            this.activity = (Activity) view;
        }
    }

    @Override
    public void onSetNicknameClick() {
        view.showLoading();
        if (updateUserApi == null) {
            updateUserApi = new UpdateUserApi(activity, new UpdateUserApi.IUpdateUserCallback() {
                @Override
                public void onUpdateUserSuccess(JsonElement element) {
                    view.closeLoading();
                    SettingsManagement.user().put("KeyUserfragmentNickname", view.getNickname());
                    user u = Settings.getUserProfile();
                    if (u != null) {
                        u.setNickname(view.getNickname());
                        Settings.setUserProfile(u);
                    }
                    onUpdateNickNameSuccessNext();
                }

                @Override
                public void onUpdateUserError(Exception exception, String msg) {
                    view.closeLoading();
                    // Only error_375 changes the form: it shows the red warning, the clear icon
                    // and two generated alternatives. Any other error just closes the dialog.
                    if (exception instanceof ApiException) {
                        String errorCode = ((ApiException) exception).getErrorCode();
                        if ("error_375".equals(errorCode)) {
                            view.setNicknameWarning(SettingNicknameActivityContract.NICKNAME_STATUS_WARN);
                            view.setClearVisibility(SettingNicknameActivityContract.VISIBLE);
                            view.setNicknameSuggest(getSuggestNickname());
                        }
                    }
                }
            });
        }
        user u = Settings.getUserProfile();
        // A missing profile or a blank trimmed name skips the request, and the hint text is
        // reported instead.
        if (u != null && !TextUtils.isEmpty(view.getNickname())) {
            u.setNickname(view.getNickname());
            updateUserApi.update(u, false);
        } else {
            view.closeLoading();
            CreateUtils.trace(this, "名字不能为空", activity.getString(R.string.eia_hint_username));
        }
    }

    @Override
    public void onBtnRandomClick() {
        view.showLoading();
        // On success, data.nickname fills the field, the hint returns to its initial state and the
        // empty suggestion hides that line; a failure only closes the dialog.
        Request.build("?m=Api&c=User&a=random_nickname")
                .setMethod(0)
                .setRequestCallback(new RequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        String nickname = result.getData().getAsJsonObject().get("nickname").getAsString();
                        view.closeLoading();
                        view.setNickname(nickname);
                        view.setNicknameWarning(SettingNicknameActivityContract.NICKNAME_STATUS_INIT);
                        view.setNicknameSuggest("");
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        view.closeLoading();
                    }
                }).sendRequest();
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.activity_setting_nickname;
    }

    @Override
    public boolean isShowBackIcon() {
        return false;
    }

    @Override
    public void onUpdateNickNameSuccessNext() {
        activity.finish();
        IntentUtil.startActivity(activity, NewRegisterRecommendActivity.class, activity.getIntent().getExtras());
    }

    /**
     * 昵称修改失败推荐新的昵称
     */
    public String getSuggestNickname() {

        // Builds two suggestions, each the current name followed by random digits, cut to at most
        // 15 characters and joined by 、, with num2 first and num second. For a name of n
        // characters with n at most 11, exp is 3 and each number has four digits, so "Tom" can
        // give "Tom4821、Tom1093". For n from 12 to 14, exp is 14 - n and the number has 15 - n
        // digits; for example, n = 13 adds 10 to 99, making the result exactly 15 long. When n is
        // 15 or more, an empty string is returned, which hides the suggestion line.
        StringBuilder sb = new StringBuilder();
        boolean isSame = true;
        boolean isExceed = false; //昵称长度是否超过15

        StringBuilder sbTemp = new StringBuilder();
        //长度判断
        if (view.getNickname().length() >= 15) {
            isExceed = true;
        }

        int exp;
        //判断追加数字的位数
        if (15 - view.getNickname().length() >= 4) {
            exp = 3;
        } else {
            exp= 15 - view.getNickname().length() - 1;
        }

        int num = (int)(Math.random() * ( 9 *  Math.pow(10, exp)) + Math.pow(10, exp));//生成定位随机数

        if (isExceed) {
            return "";
        }
        //生成昵称
        do {
            // Draws until num2 differs from num, so the two suggestions never match; with exp 0
            // only nine values exist, so several draws may be needed. The name goes into sbTemp
            // only on the exiting pass, and the second suggestion reuses it.
            int num2 = (int)(Math.random() * ( 9 *  Math.pow(10, exp)) + Math.pow(10, exp));//生成定位随机数
            if (num2 != num) {
                isSame = false;
                sbTemp.append(view.getNickname());
                String temp = sbTemp.toString() + num2;
                sb.append(temp.substring(0, temp.length() > 15 ? 15 : temp.length()));
            }
        } while (isSame);

        String temp = sbTemp.toString() + num;
        sb.append("、").append(temp.substring(0, temp.length() > 15 ? 15 : temp.length()));

        return sb.toString();
    }

}
