/*
 * Builds the client's sign-in and account requests. Each static method fills a Request with a
 * query-string endpoint, a method code and named fields, then either returns it as an RxJava
 * Observable or sends it with a callback. The Observable forms map the ApiResult to a model
 * through getSuccess, except bind and unbind, which hand back the raw ApiResult. Install and
 * registration add device data from Build, and getUserProfile also writes the fetched profile into
 * Settings and Wallet. Methods using method code 0 pass their fields as URL parameters; code 1
 * methods pass them in the body.
 */
package com.evneren.gugu.modules.welcome.api;

import android.os.Build;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.json2model.JMData;
import com.evneren.gugu.common.model.CheckPhone;
import com.evneren.gugu.common.utils.ChannelUtil;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.domain.InstallResult;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class LoginApi {
    //install the app and get install_token
    private static final String INSTALL = "?m=Api&c=App&a=install";

    //new_register user api
    private static final String NEW_REGISTER = "?m=Api&c=User&a=new_register";

    /**
     * Endpoint constants are query strings given to Request.build; the User ones differ only in
     * their a value.
     */
    private static final String API_CHECK_PHONE = "?m=Api&c=User&a=check_phone";

    private static final String LOGIN = "?m=Api&c=User&a=login";

    //reset password
    private static final String RESET_PWD = "?m=Api&c=User&a=reset_pwd";

    //   get_verified
    private static final String GET_VERIFIED = "?m=Api&c=User&a=get_verified";

    private static final String USER_PROFILE = "?m=Api&c=User&a=user_profile";

    //第三方登录
    private static final String THIRDPARTY_LOGIN = "?m=Api&c=User&a=thirdparty_login";
    /**
     * Public, unlike the other endpoints, so code outside this class can reach the bind and unbind
     * paths.
     */
    public static final String BIND_ACCOUNT = "?m=Api&c=User&a=bind_account";

    public static final String UNBIND_ACCOUNT = "?m=Api&c=User&a=unbind_account";

    /**
     * Private so the class is used only through its static members.
     */
    private LoginApi() {
    }


    /**
     * Sends device brand, model, the given token and language, a fixed device_type of 0 and the
     * current marketing channel, then maps the reply to InstallResult.
     */
    public static Observable<InstallResult> install(String deviceToken, String language) {
        // Only this Observable adds subscribeOn(Schedulers.io()), so its request starts on
        // RxJava's io pool; the other Observables here add no scheduler of their own.
        return Request.build(INSTALL)
                .setMethod(1)
                .addBodyParams("device_brand", Build.BRAND)
                .addBodyParams("device_token", deviceToken)
                .addBodyParams("device_type", "0")
                .addBodyParams("device_model", Build.MODEL)
                .addBodyParams("language", language)
                .addBodyParams("marketing_channel", ChannelUtil.getCurrentChannel())
                .rx()
                .map(new Function<ApiResult, InstallResult>() {
                    @Override
                    public InstallResult apply(@NonNull ApiResult jsonData) {
                        return jsonData.getSuccess(InstallResult.class);
                    }
                }).subscribeOn(Schedulers.io());
    }
    /**
     * Password login: user and password go as body fields under method code 1, and the reply is
     * mapped to the generic JMData model.
     */
    public static Observable<JMData> loginByPhone(String user, String password) {
        return Request.build(LoginApi.LOGIN)
                .setMethod(1)
                .addBodyParams("user", user)
                .addBodyParams("password", password)
                .rx()
                .map(new Function<ApiResult, JMData>() {
                    @Override
                    public JMData apply(@NonNull ApiResult data) {
                        return data.getSuccess(JMData.class);
                    }
                });
    }

    /**
     * Third-party login: nickname, openId and accessToken are sent as name, username and
     * session_token, with version fixed at 2.
     */
    public static Observable<JMData> loginByQWW(String nickname, String openId, String accessToken) {
        return Request.build(THIRDPARTY_LOGIN)
                .setMethod(1)
                .addBodyParams("name", nickname)
                .addBodyParams("username", openId)
                .addBodyParams("session_token", accessToken)
                .addBodyParams("version", "2")
                .rx()
                .map(new Function<ApiResult, JMData>() {
                    @Override
                    public JMData apply(@NonNull ApiResult jsonData) {
                        return jsonData.getSuccess(JMData.class);

                    }
                });
    }

    /**
     * The same third-party login, answered through a callback.
     */
    public static void loginByQWW(String nickname, String openId, String accessToken, SingleTypeCallback<JMData> callback) {
        // Sends the same fields as the Observable overload, so the two must be changed together to
        // stay in step with the endpoint.
        Request.build(THIRDPARTY_LOGIN)
                .setMethod(1)
                .addBodyParams("name", nickname)
                .addBodyParams("username", openId)
                .addBodyParams("session_token", accessToken)
                .addBodyParams("version", "2")
                .sendRequest(callback);
    }

    /**
     * A null mobile sends nothing and the callback is never called, so a caller waiting on it gets
     * no reply.
     */
    public static void getVerified(String mobile, StatusCallback back) {
        if (mobile != null) {
            Request.build(GET_VERIFIED)
                    .setMethod(0)
                    .addUrlParams("phone_num", mobile)
                    .sendRequest(back);
        }
    }


    public static void checkPhone(String mobile, SingleTypeCallback<CheckPhone> back) {
        // The trace runs before the null check, so a null number is still logged.
        CreateUtils.trace(LoginApi.class, "checkPhone() mobile = " + mobile);
        // As in getVerified, null skips both the request and the callback.
        if (mobile != null) {
            Request.build(API_CHECK_PHONE)
                    .setMethod(0)
                    .addUrlParams("phone_num", mobile)
                    .sendRequest(back);
        }
    }

    public static void resetPwd(String phone,
                                String mobile,
                                String code, StatusCallback back) {
        // The second parameter, named mobile, is sent as the pwd field and phone as phone_num;
        // registerUser maps its first three arguments the same way.
        Request.build(RESET_PWD)
                .setMethod(1)
                .addBodyParams("phone_num", phone)
                .addBodyParams("pwd", mobile)
                .addBodyParams("check_code", code)
                .sendRequest(back);
    }

    public static void registerUser(String phone,
                                    String mobile,
                                    String code, StatusCallback back) {
        Locale locale = GuGuContextUtil.getApplication().getResources().getConfiguration().locale;
        // Chinese locales get a script suffix instead of the country: zh_CN gives zh plus
        // KEY_LANGUAGE_HANS, any other zh country such as zh_TW gives zh plus KEY_LANGUAGE_HANT,
        // and other locales keep their country, so en_US gives en-US, lowercased to en-us before
        // sending.
        final boolean hasHSLanguageCountry = "zh".equals(locale.getLanguage().toLowerCase())
                && "cn".equals(locale.getCountry().toLowerCase());
        String language = "zh".equals(locale.getLanguage().toLowerCase())
                ? hasHSLanguageCountry
                ? locale.getLanguage() + "-" + Constants.KEY_LANGUAGE_HANS
                : locale.getLanguage() + "-" + Constants.KEY_LANGUAGE_HANT
                : locale.getLanguage() + "-" + locale.getCountry();
        // The device ID from SettingsManagement is sent as token, along with brand, model, type 0
        // and version 1.
        Request.build(NEW_REGISTER)
                .setMethod(1)
                .addBodyParams("phone_num", phone)
                .addBodyParams("pwd", mobile)
                .addBodyParams("check_code", code)
                .addBodyParams("brand", Build.BRAND)
                .addBodyParams("token", SettingsManagement.getDeviceID())
                .addBodyParams("type", "0")
                .addBodyParams("device_model", Build.MODEL)
                .addBodyParams("language", language.toLowerCase(locale))
                .addBodyParams("version", "1")
                .sendRequest(back);
    }

    public static Observable<UserProfile> getUserProfile() {
        // Fetches the profile with method code 0 and no parameters.
        return Request.build(USER_PROFILE)
                .setMethod(0)
                .rx()
                .map(data -> {
                    UserProfile userProfile = data.getSuccess(UserProfile.class);
                    // A non-null profile is stored in Settings, then Wallet has checkUser called
                    // before it is updated with the profile's coins, gems, gold gems and tickets.
                    if (userProfile != null) {
                        Settings.setUserProfile(userProfile);
                        Wallet.get().checkUser();
                        Wallet.get().update(userProfile.coins, userProfile.gems, userProfile.goldGems);
                        Wallet.get().updateTickets(userProfile.ticket);
                    }
                    // A null profile is returned as is; in RxJava 2 a null from map reaches
                    // subscribers as a NullPointerException error, not as an item.
                    return userProfile;
                });
    }

    /**
     * 绑定账号
     */
    public static Observable<ApiResult> bindAccount(String name, String username, String session_token, String user_token, boolean is_register, boolean isShow, int sex,String city,String info, String constellation) {
        // Shorter overload: the same request with sendUserId false, so no user_id field is sent.
        return bindAccount(name, username, session_token, user_token, is_register, false,isShow, sex, city, info,  constellation);
    }

    /**
     * 绑定账号
     */
    public static Observable<ApiResult> bindAccount(String name, String username, String session_token, String user_token, boolean is_register, boolean sendUserId, boolean isShow, int sex,String city,String info, String constellation) {
        // Logs name, sex, city and info through LogUtils before the request is built.
        LogUtils.d(name + " : " + sex + " : " + city + " : " + info);
        // is_register becomes 1 or 0, sex its decimal string, and the constellation argument fills
        // the birthday field.
        Request request = Request.build(BIND_ACCOUNT)
                .setMethod(1)
                .addBodyParams("name", name)
                .addBodyParams("username", username)
                .addBodyParams("session_token", session_token)
                .addBodyParams("user_token", user_token)
                .addBodyParams("is_register", is_register ? "1" : "0")
                .addBodyParams("sex", String.valueOf(sex))
                .addBodyParams("city", city)
                .addBodyParams("info", info)
                .addBodyParams("birthday", constellation)
                .addBodyParams("version", "2");
        // user_id from SettingsManagement is added only when sendUserId is true, after the fixed
        // fields.
        if (sendUserId) {
            request.addBodyParams("user_id", SettingsManagement.getUserId());
        }
        // Unlike the other methods, this uses the two-argument rx form, passing true and the
        // caller's isShow.
        return request.rx(true,isShow);
    }

    /**
     * 解绑账号
     */
    public static Observable<ApiResult> unBindAccount(String name, String username) {
        // Sends only name and username and returns the raw ApiResult without mapping.
        return Request.build(UNBIND_ACCOUNT)
                .setMethod(1)
                .addBodyParams("name", name)
                .addBodyParams("username", username)
                .rx();
    }
}
