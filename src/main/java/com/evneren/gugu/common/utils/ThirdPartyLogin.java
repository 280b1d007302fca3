/*
 * Drives sign-in through QQ, Sina Weibo and WeChat with ShareSDK. A login method registers a
 * listener on the platform handle and starts authorization. When authorization completes, the
 * SDK's user id and token are bound to the app account through UserBindAccountApi, then exchanged
 * for an app session through LoginApi.loginByQWW. loadData stores the returned profile and the
 * server's list of linked accounts in Settings, then fetches the full profile, whose result
 * reaches the caller's callback. clearBind unbinds one platform on the server and wipes its local
 * credentials. The instance is also a generic PlatformActionListener that posts outcomes to the UI
 * thread, where handleMessage shows a toast.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.users.UserBindAccountApi;
import com.evneren.gugu.common.api.users.UserGetProFileApi;
import com.evneren.gugu.common.json2model.JMData;
import com.evneren.gugu.common.model.accounts;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.login.WipeCacheUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMEventKey;
import com.evneren.gugu.modules.club.api.ClubHomePageApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.mob.tools.utils.UIHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;

/**
 * Calls such as getActivity, showLoadingDialog and dismissLoadingDialog are not defined here and
 * come from AbsApi. Implementing Handler.Callback lets the class be the target of the UIHandler
 * messages that its own PlatformActionListener methods post.
 */
public class ThirdPartyLogin extends AbsApi implements Handler.Callback,
        PlatformActionListener {

    /**
     * Used in two places: to bind an account after authorization in every login method, and to
     * unbind it in clearBind.
     */
    private UserBindAccountApi _userBindAccountApi;
    /**
     * Only loadData uses this, to fetch the profile after a successful app login, passing the
     * caller's callback straight through.
     */
    private UserGetProFileApi _userGetProFileApi;

    /**
     * These are Message.what values read by handleMessage, and each one selects a toast. The three
     * MSG_AUTH_* codes are the ones this class's own onComplete, onError and onCancel post.
     */
    public static final int MSG_WECHAT_AUTH_COMPLETE = 1;
    public static final int MSG_WECHAT_AUTH_ERROR = 2;
    public static final int MSG_WECHAT_AUTH_CANCEL = 3;

    public static final int MSG_WEIBO_AUTH_COMPLETE = 5;
    public static final int MSG_WEIBO_AUTH_ERROR = 6;
    public static final int MSG_WEIBO_AUTH_CANCEL = 7;

    public static final int MSG_AUTH_COMPLETE = 9;
    public static final int MSG_AUTH_ERROR = 10;
    public static final int MSG_AUTH_CANCEL = 11;

    public static final int MSG_QQ_COMPLETE = 12;
    public static final int MSG_QQ_ERROR = 13;
    public static final int MSG_QQ_CANCEL = 14;

    /**
     * Resolved once in the constructor and reused. Each login call replaces the platform's
     * listener, so a second login on the same platform overwrites the first listener.
     */
    private Platform qq;
    private Platform weibo;
    private Wechat wechat;

    /**
     * Hold the credentials from the latest SDK authorization, or values reloaded from Settings by
     * handleMessage. The login callbacks pass the uid and token to bindAccount and loginByQWW. The
     * expiry fields are only written to Settings.
     */
    private String QQ_OPENID;
    private String QQ_TOKEN;
    private String QQ_EXPIRES;

    private String WEIBO_UID;
    private String WEIBO_TOKEN;
    private String WEIBO_EXPIRES;

    private String WECHAT_UID;
    private String WECHAT_TOKEN;
    private String WECHAT_EXPIRES;
    /**
     * Reset to false at the start of every login call and set to true only when bindAccount
     * succeeds. A login that continues through the API.HTTP_STATUS_ERROR371 branch leaves it
     * false.
     */
    private boolean isFirstLogin = false;//是否是第一次登录


    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    /**
     * Creates both account APIs on the same activity and looks up the three platform handles
     * through ShareUtil. The WeChat handle is cast to Wechat, so the lookup must return that type.
     */
    public ThirdPartyLogin(Activity context) {
        super(context);
        _userBindAccountApi = new UserBindAccountApi(context);
        _userGetProFileApi = new UserGetProFileApi(context);
        qq = ShareUtil.get().getPlatform(QQ.NAME);
        weibo = ShareUtil.get().getPlatform(SinaWeibo.NAME);
        wechat = (Wechat) ShareUtil.get().getPlatform(Wechat.NAME);
    }

    /**
     * Second stage of every login: exchanges the platform name, the platform user id and the token
     * for an app session.
     */
    public void loginByQWW(final String name, final String username, String token,
                           final UserGetProFileApi.iUserGetProFileCallback callBack) {
        LoginApi.loginByQWW(name, username, token,
                new SingleTypeCallback<JMData>(getActivity()) {
                    @Override
                    public void onSuccess(JMData result) {
                        // The platform name goes to loadData as the category, so a null result can
                        // unbind that same platform there.
                        loadData(result, name, callBack);
                    }

                    @Override
                    public void onFail(String msg) {
                        // The failure is tracked with the platform name, the caller is told, and
                        // the loading dialog is closed. No unbind happens on this path.
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A16, UMEventKey.UM_E16, name);
                        callBack.onGetProFileFailure(msg);
                        dismissLoadingDialog();
                    }
                });
    }

    //打开weibo授权
    public void loginWeiBo(final boolean isLogin, final boolean isRegister,
                           final UserGetProFileApi.iUserGetProFileCallback callBack) {
        // Clears the flag left by any earlier login before a new authorization starts.
        setFirstLogin(false);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                // Reads the credentials from the SDK's per-platform store. The expiry value is
                // turned into text by appending an empty string.
                WEIBO_TOKEN = platform.getDb().getToken();
                WEIBO_UID = platform.getDb().getUserId();
                WEIBO_EXPIRES = platform.getDb().getExpiresIn() + "";
                // Only the token and expiry are saved here. The Weibo uid reaches Settings later,
                // when loadData copies it from the server's account list.
                Settings.setVal(Constants.WEIBO_TOKEN, WEIBO_TOKEN);
                Settings.setVal(Constants.WEIBO_EXPIRES, WEIBO_EXPIRES);
                String user = getUserString(platform);

                // Shown before the bind request. The failure branches below dismiss it, while the
                // success path leaves it to the later stages.
                showLoadingDialog(ContextUtil.getApplication().getString(R.string.processing), false, false);
                // The user string is sent with the uid and token. isRegister is passed through
                // unchanged to the bind call.
                _userBindAccountApi.bindAccount("weibo", WEIBO_UID, WEIBO_TOKEN,
                        user, isRegister, new RequestCallback(getActivity()) {
                            @Override
                            protected boolean isGlobalHandleUnknownErrorCode() {
                                return false;
                            }

                            @Override
                            protected void onSuccess(ApiResult result) {
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A516);
                                setFirstLogin(true);//绑定到新的账户，判断为首次登录
                                loginByQWW("weibo", WEIBO_UID, WEIBO_TOKEN, callBack);
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {
                                // When the bind fails with API.HTTP_STATUS_ERROR371, the outcome
                                // depends on isLogin. Any other failure unbinds the platform and
                                // reports the error.
                                if (e instanceof ApiException && ((ApiException) e).getErrorCode().equals(
                                        API.HTTP_STATUS_ERROR371)) {
                                    // In login mode the app login still runs with the credentials
                                    // just obtained. Otherwise the local Weibo credentials and SDK
                                    // authorization are dropped and the caller gets the failure.
                                    if (isLogin) {
                                        loginByQWW("weibo", WEIBO_UID, WEIBO_TOKEN, callBack);
                                    } else {
                                        logoutWeibo();
                                        callBack.onGetProFileFailure(msg);
                                        dismissLoadingDialog();
                                    }

                                } else {
                                    dismissLoadingDialog();
                                    // clearBind reads the uid from Settings, not from WEIBO_UID.
                                    // It therefore sends an unbind request only if a uid was
                                    // stored earlier, for example by loadData.
                                    clearBind("weibo", null);
                                    callBack.onGetProFileFailure(msg);
                                }
                            }
                        });

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // An SDK error or cancel only closes the dialog. The caller's callback gets
                // neither success nor failure in these cases.
                dismissLoadingDialog();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissLoadingDialog();
            }
        });//end set listener
        // Starts the Weibo authorization. Unlike QQ and WeChat, no SSOSetting call is made first,
        // so the platform's current setting applies.
        weibo.authorize();
    }

    @NonNull
    private String getUserString(Platform platform) {
        String user;
        com.evneren.gugu.common.model.user user1 = Settings.getUserProfile();
        if (user1 != null) {
            String nickname = user1.getNickname();
            String avatar = user1.getAvatar();
            //1:如果获取到缓存中的用户昵称和头像

            if (!TPUtil.isStrEmpty(nickname) && !TPUtil.isStrEmpty(avatar)) {
                user = avatar + "::" + nickname;//格式为：头像::昵称
            } else {
                user = getThirdUserString(platform);
            }
        } else {
            //2：如果没有获取到缓存的用户资料，去第三方读取
            user = getThirdUserString(platform);
        }
        return user;
    }

    @NonNull
    private String getThirdUserString(Platform platform) {
        String user;
        String nickname = platform.getDb().get("nickname");
        String icon = platform.getDb().get("icon");//头像
        user = icon + "::" + nickname;
        return user;
    }

    //注销qq
    public void logoutQQ() {
        // The stored values are overwritten with empty strings rather than removed, so later
        // length checks treat them as unbound. The SDK authorization is removed only while it is
        // still valid.
        Settings.setVal(Constants.QQ_OPENID, "");
        Settings.setVal(Constants.QQ_TOKEN, "");
        Settings.setVal(Constants.QQ_EXPIRES, "");
        if (qq.isAuthValid()) {
            qq.removeAccount(true);
        }
    }

    //注销weibo
    public void logoutWeibo() {
        // Same pattern as logoutQQ, applied to the Weibo uid, token and expiry.
        Settings.setVal(Constants.WEIBO_UID, "");
        Settings.setVal(Constants.WEIBO_TOKEN, "");
        Settings.setVal(Constants.WEIBO_EXPIRES, "");
        if (weibo.isAuthValid()) {
            weibo.removeAccount(true);
        }
    }

    //注销wechat
    public void logoutWechat() {
        // Same pattern as logoutQQ, applied to the WeChat token, uid and expiry.
        Settings.setVal(Constants.WECHAT_TOKEN, "");
        Settings.setVal(Constants.WECHAT_UID, "");
        Settings.setVal(Constants.WECHAT_EXPIRES, "");
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
    }

    /**
     * Follows the same flow as loginWeiBo: authorize, bind, then app login, with the same error
     * branches. It only adds trace output and disables SSO before authorizing.
     */
    public void loginQQ(final boolean isLogin, final boolean isRegister,
                        final UserGetProFileApi.iUserGetProFileCallback callBack) {
        setFirstLogin(false);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                CreateUtils.trace("ThirdPartyLogin", "onComplete ");
                QQ_TOKEN = platform.getDb().getToken();
                QQ_OPENID = platform.getDb().getUserId();
                QQ_EXPIRES = platform.getDb().getExpiresIn() + "";
                CreateUtils.trace("ThirdPartyLogin", "QQ_OPENID = " + QQ_OPENID);
                CreateUtils.trace("ThirdPartyLogin", "QQ_EXPIRES = " + QQ_EXPIRES);
                // As with Weibo, only the token and expiry are saved here. QQ_OPENID is filled
                // later by loadData from the server's account list.
                Settings.setVal(Constants.QQ_TOKEN, QQ_TOKEN);
                Settings.setVal(Constants.QQ_EXPIRES, QQ_EXPIRES);
                String user;

                user = getUserString(platform);
                showLoadingDialog(ContextUtil.getApplication().getString(R.string.processing), false, false);
                // Bound under the key "qq". clearBind and loadData use the same key to find the
                // stored openid.
                _userBindAccountApi.bindAccount("qq", QQ_OPENID, QQ_TOKEN, user, isRegister,
                        new RequestCallback(getActivity()) {
                            @Override
                            protected boolean isGlobalHandleUnknownErrorCode() {
                                return false;
                            }

                            @Override
                            protected void onSuccess(ApiResult result) {
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A515);
                                setFirstLogin(true);
                                loginByQWW("qq", QQ_OPENID, QQ_TOKEN, callBack);
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {
                                if (e instanceof ApiException && ((ApiException) e).getErrorCode().equals(
                                        API.HTTP_STATUS_ERROR371)) {
                                    // Same split as the Weibo bind: in login mode the app login
                                    // continues, otherwise the QQ credentials are wiped and the
                                    // caller gets the failure.
                                    if (isLogin) {
                                        loginByQWW("qq", QQ_OPENID, QQ_TOKEN, callBack);

                                    } else {
                                        logoutQQ();
                                        callBack.onGetProFileFailure(msg);
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    dismissLoadingDialog();
                                    clearBind("qq", null);
                                    callBack.onGetProFileFailure(msg);
                                }
                            }
                        });

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissLoadingDialog();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissLoadingDialog();
            }
        });//end set listener
        // Turns SSO off before authorizing QQ, whereas the WeChat flow turns it on.
        qq.SSOSetting(false);
        qq.authorize();
    }

    //打开wechat授权
    public void loginWechat(final boolean isLogin, final boolean isRegister, final boolean isAuthMove,
                            final UserGetProFileApi.iUserGetProFileCallback callBack) {
        setFirstLogin(false);
        CreateUtils.trace(this, "start login by wechat");
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                WECHAT_TOKEN = platform.getDb().getToken();
                WECHAT_UID = platform.getDb().getUserId();
                WECHAT_EXPIRES = platform.getDb().getExpiresIn() + "";
                Settings.setVal(Constants.WECHAT_TOKEN, WECHAT_TOKEN);
                Settings.setVal(Constants.WECHAT_EXPIRES, WECHAT_EXPIRES);
                String user;

                user = getUserString(platform);
                CreateUtils.trace(this, "Wechat login onComplete");
                showLoadingDialog(ContextUtil.getApplication().getString(R.string.processing), false, false);
                // This overload additionally takes isAuthMove. The other arguments match the QQ
                // and Weibo bind calls, keyed as "wechat".
                _userBindAccountApi.bindAccount("wechat", WECHAT_UID, WECHAT_TOKEN, user, isRegister, isAuthMove,
                        new RequestCallback(getActivity()) {
                            @Override
                            protected boolean isGlobalHandleUnknownErrorCode() {
                                return false;
                            }

                            @Override
                            protected void onSuccess(ApiResult result) {
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A517);
                                setFirstLogin(true);
                                loginByQWW("wechat", WECHAT_UID, WECHAT_TOKEN,
                                        callBack);
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {
                                if (e instanceof ApiException && ((ApiException) e).getErrorCode().equals(
                                        API.HTTP_STATUS_ERROR371)) {
                                    if (isLogin) {
                                        loginByQWW("wechat", WECHAT_UID, WECHAT_TOKEN,
                                                callBack);
                                    } else {
                                        logoutWechat();
                                        callBack.onGetProFileFailure(msg);
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    dismissLoadingDialog();
                                    clearBind("wechat", null);
                                    callBack.onGetProFileFailure(msg);
                                }
                            }
                        });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissLoadingDialog();
                // Logs the action code and the throwable's message, then checks whether the error
                // type is one of the known WeChat client errors.
                CreateUtils.trace(ThirdPartyLogin.this, "openWechat() on error " + i + ";throwable:" + throwable.getMessage());
                loginWeChatError(throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissLoadingDialog();
                CreateUtils.trace(ThirdPartyLogin.this, "openWechat() on cancel " + i);
            }
        });//end set listener
        // Enables SSO and starts the flow with showUser(null) rather than authorize. The listener
        // set above still receives onComplete, onError or onCancel.
        wechat.SSOSetting(true);
        wechat.showUser(null);
    }

    /**
     * Matches on the simple class name of the throwable, so only those three exception types
     * produce the unavailable-client trace. Any other error is ignored here.
     */
    private void loginWeChatError(Throwable t) {
        String exp = t.getClass().getSimpleName();
        if ("WechatClientNotExistException".equals(exp) || "WechatTimelineNotSupportedException".equals(exp) ||
                "WechatFavoriteNotSupportedException".equals(exp)) {
            CreateUtils.trace(this,
                    "loginWeChatError()",
                    ContextUtil.getApplication().getString(R.string.wechat_client_inavailable));
        }
    }

    /**
     * A non-null result means the app login succeeded. Its profile becomes the current user, the
     * linked accounts are saved, and the full profile is fetched for the caller. A null result
     * unbinds the given platform and closes the dialog.
     */
    public void loadData(JMData result, String thirdpartyCategory,
                         final UserGetProFileApi.iUserGetProFileCallback callBack) {
        if (result != null) {
            user profile = result.getProfile();
            // The user id is saved in text form by appending an empty string. The same id is also
            // set on the crash reporter.
            Settings.setUserId(profile.getUser_id() + "");
            Settings.setUserProfile(profile);

            CrashReport.setUserId(profile.getUser_id());
            Settings.setVal(Constants.KEY_REGISTERED, true);

            WipeCacheUtil.upDateFragmentFlag();//通知重新登陆

            Settings.setVal(Constants.USER_PHONE, profile.getMobile());//登陆的时候，将电话号码保存在本地
            Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, profile.getNickname());
            // All three platforms are wiped first, including uid, token, expiry and SDK
            // authorization. The loop then restores the uid and token only for accounts the server
            // lists. For example, with accounts containing just qq, QQ_OPENID and QQ_TOKEN are
            // set, while the WeChat and Weibo values stay empty.
            logoutQQ();
            logoutWechat();
            logoutWeibo();
            // If the list is null or empty, every platform stays cleared. Expiry values are never
            // restored from the server data.
            if (result.getAccounts() != null && result.getAccounts().size() > 0) {
                List<accounts> localAccounts = result
                        .getAccounts();
                for (accounts account : localAccounts) {
                    if ("qq".equals(account.getName())) {
                        Settings.setVal(Constants.QQ_OPENID, account.getUsername());
                        Settings.setVal(Constants.QQ_TOKEN, account.getToken());
                    }
                    if ("wechat".equals(account.getName())) {
                        Settings.setVal(Constants.WECHAT_UID, account.getUsername());
                        Settings.setVal(Constants.WECHAT_TOKEN, account.getToken());
                    }
                    if ("weibo".equals(account.getName())) {
                        Settings.setVal(Constants.WEIBO_UID, account.getUsername());
                        Settings.setVal(Constants.WEIBO_TOKEN, account.getToken());
                    }
                }
            }
            CreateUtils.trace(this, "loadData");
            // Saved as the text "0" after the stored login state has been rewritten.
            Settings.setVal(Constants.RELOGIN, "0");
            _userGetProFileApi.getProFile(callBack);
            // Starts a club home page request with null for both the constructor argument and the
            // callback, right after the profile request.
            ClubHomePageApi clubHomePageApi = new ClubHomePageApi(null);
            clubHomePageApi.clubHomePage(null);
        } else {//login 接口返回错误重置第三方绑定信息
            // A null category skips the unbind, which avoids clearBind's switch on a null string.
            if (thirdpartyCategory != null) {
                clearBind(thirdpartyCategory, null);
            }
            dismissLoadingDialog();
        }
    }

    /**
     * Looks up the stored uid for the given platform key. If one exists, it asks the server to
     * unbind it, and on success wipes that platform locally and notifies the optional callback.
     */
    public void clearBind(final String type, final IStatusCallback callback) {
        String username = "";
        // Switching on a null type throws NullPointerException. An unknown key leaves username
        // empty, so nothing further happens.
        switch (type) {
            case "qq":
                username = Settings.getVal(Constants.QQ_OPENID, "");
                break;
            case "wechat":
                username = Settings.getVal(Constants.WECHAT_UID, "");
                break;
            case "weibo":
                username = Settings.getVal(Constants.WEIBO_UID, "");
                break;
        }
        CreateUtils.trace(this, "start unbind account:" + username);
        // With no stored uid, no request is made, no dialog opens, and the callback is never
        // called.
        if (username.length() > 0) {
            showLoadingDialog();
            _userBindAccountApi.unBindAccount(type, username, new RequestCallback(getActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    CreateUtils.trace(this, "clearBind", ContextUtil.getApplication().getString(R.string.unbind_success));
                    // Any type other than weibo or qq falls into the WeChat logout. Only the three
                    // known keys can reach this point, because others never pass the length check.
                    if (type.equals("weibo")) {
                        logoutWeibo();
                    } else if (type.equals("qq")) {
                        logoutQQ();
                    } else {
                        logoutWechat();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    // On failure the local credentials are left in place. Only the callback, if
                    // given, learns about the error.
                    if (callback != null) {
                        callback.onFail(msg);
                    }
                }

                @Override
                protected void onFinally() {
                    // Closes the dialog opened before the unbind request.
                    dismissLoadingDialog();
                }
            });
        }
    }

    //没有手机号也没有任何第三方绑定时隐藏
    private void isClearAll(LinearLayout exit) {
        // Reads only Settings, and an empty string counts as unbound. The layout is hidden but
        // never shown again by this method.
        String _phone = Settings.getVal(Constants.USER_PHONE, "");
        String QQ_OPENID = Settings.getVal(Constants.QQ_OPENID, "");
        String WEIBO_UID = Settings.getVal(Constants.WEIBO_UID, "");
        String WECHAT_UID = Settings.getVal(Constants.WECHAT_UID, "");
        if (_phone.length() == 0 && QQ_OPENID.length() == 0
                && WEIBO_UID.length() == 0 && WECHAT_UID.length() == 0) {
            exit.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        // Stops ShareSDK for the activity that created this instance.
        ShareSDK.stopSDK(getActivity());
    }

    @Override
    public boolean handleMessage(Message msg) {
        CreateUtils.trace(this, "handleMessaget() " + msg);
        // The reloaded values replace whatever the last authorization callback stored in these
        // fields.
        QQ_OPENID = Settings.getVal(Constants.QQ_OPENID, "");
        QQ_TOKEN = Settings.getVal(Constants.QQ_TOKEN, "");
        WECHAT_UID = Settings.getVal(Constants.WECHAT_UID, "");
        WECHAT_TOKEN = Settings.getVal(Constants.WECHAT_TOKEN, "");
        WEIBO_UID = Settings.getVal(Constants.WEIBO_UID, "");
        WEIBO_TOKEN = Settings.getVal(Constants.WEIBO_TOKEN, "");
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                Toast.makeText(getActivity(), R.string.authcancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(getActivity(), R.string.autherror, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(getActivity(), R.string.authsuccess, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_QQ_COMPLETE: {
                Toast.makeText(getActivity(), R.string.qqauthsuccess, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_QQ_ERROR: {
                Toast.makeText(getActivity(), R.string.qqautherror, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_QQ_CANCEL: {
                Toast.makeText(getActivity(), R.string.qqauthcancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_WECHAT_AUTH_COMPLETE: {
                Toast.makeText(getActivity(), R.string.wechatauthsuccess, Toast.LENGTH_SHORT).show();
            }
            break;

            case MSG_WECHAT_AUTH_ERROR: {
                Toast.makeText(getActivity(), R.string.wechatautherror, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_WECHAT_AUTH_CANCEL: {
                Toast.makeText(getActivity(), R.string.wechatauthcancel, Toast.LENGTH_SHORT).show();
            }
            break;

            case MSG_WEIBO_AUTH_COMPLETE: {
                Toast.makeText(getActivity(), R.string.weiboauthsuccess, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_WEIBO_AUTH_ERROR: {
                Toast.makeText(getActivity(), R.string.weiboautherror, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_WEIBO_AUTH_CANCEL: {
                Toast.makeText(getActivity(), R.string.weiboauthcancel, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // Returns false for every code, including the ones it handled.
        return false;
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = MSG_AUTH_COMPLETE;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Same message layout as onComplete, with MSG_AUTH_CANCEL and arg1 set to 3. obj is the
        // platform.
        Message msg = new Message();
        msg.what = MSG_AUTH_CANCEL;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // Unlike the other two listener methods, this one puts the throwable in obj instead of the
        // platform, after printing its stack trace.
        t.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_AUTH_ERROR;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }
}
