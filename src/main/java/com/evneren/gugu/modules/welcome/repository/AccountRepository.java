/*
 * Manages the signed-in account: anonymous device installs, phone login, and login or binding
 * through the Weibo, QQ and WeChat platforms. Each third-party flow is an RxJava chain with three
 * steps: the Share SDK login callback is wrapped in an Observable, the platform uid and token are
 * stored and sent to LoginApi.bindAccount, and the login variants then call loginByQWW. Successful
 * logins pass through loginDataTransformer, which stores the profile, wallet and linked-account
 * credentials and then fetches a fresh profile. Platform uid/token pairs live in the global
 * settings store under per-platform keys; bind, login, logout and clearBind all write or clear
 * these keys. The singleton's token fields and isRegisterStatusCache are shared between steps of
 * the same chain, so overlapping flows on one platform overwrite each other's values.
 */
package com.evneren.gugu.modules.welcome.repository;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.json2model.JMData;
import com.evneren.gugu.common.model.Accounts;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.component.push.GuguPushManager;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.club.api.ClubHomePageApi;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.gugu.modules.welcome.domain.InstallResult;
import com.evneren.gugu.modules.welcome.event.LogoutEvent;
import com.evneren.lib.bi.BiManager;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.share.Share;
import com.evneren.lib.share.SharePlatform;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Lazily created singleton reached through get(); its instance fields carry third-party
 * credentials from the bind step to the following login step.
 */
public class AccountRepository {
    /**
     * Volatile so the double-checked locking in get() never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile AccountRepository sInstance;
    /**
     * Platform identifiers sent to the backend and compared against Accounts.getName() and the
     * clearBind argument, so they must match the server's spelling exactly.
     */
    public final static String PLATFORM_NAME_WECHAT = "wechat";
    public final static String PLATFORM_NAME_QQ = "qq";
    public final static String PLATFORM_NAME_WEIBO = "weibo";

    /**
     * Latest uid/token per platform, set inside the bind chains and read again by the matching
     * login chain after the bind request returns.
     */
    private String QQ_OPENID, QQ_TOKEN, WECHAT_TOKEN, WECHAT_UID, WEIBO_TOKEN, WEIBO_UID;

    /**
     * Reset to false when a login chain subscribes through bindDataTransformer, and set to true
     * only when the bind result reports success.
     */
    private boolean isRegisterStatusCache = false; // 判断是否是否刚注册成功或刚绑定成功

    private AccountRepository() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both saw null from each creating one.
     */
    public static AccountRepository get() {
        if (null == sInstance) {
            synchronized (AccountRepository.class) {
                if (null == sInstance) {
                    sInstance = new AccountRepository();
                }
            }
        }
        return sInstance;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static Observable<InstallResult> install() {
        @SuppressLint({"MissingPermission", "HardwareIds"})
        String uuid = SettingsManagement.getDeviceID();
        Locale locale = AppUtils.getApplication().getResources().getConfiguration().locale;
        // Lower-cases with the same locale it came from, so the result follows that locale's case
        // rules.
        String language = StringUtil.getLanguage(locale).toLowerCase(locale);

        return LoginApi.install(uuid, language);
    }

    /**
     * Swaps the signed-in user for a fresh anonymous install: it requests a new install, resets
     * all local user state, fetches the profile, and then announces the logout. Any error from
     * install or the profile request ends the chain before LogoutEvent is posted.
     */
    public static Observable<UserProfile> reinstall() {
        return install()
                .doOnNext(new Consumer<InstallResult>() {
                    @Override
                    public void accept(InstallResult installResult) throws Exception {
                        SettingsManagement.setUserId(installResult.getUser_id());
                        SettingsManagement.setUserToken(installResult.getInstall_token());
                        Wallet.get().checkUser();
                        Settings.resetUserSettings();

                        GuguPushManager.unBindAlias();
                        GuguPushManager.setEnablePush(false);

                        get().logoutWeibo();
                        get().logoutWechat();
                        get().logoutQQ();
                        // Runs only after the new id and token are stored above, so analytics and
                        // crash reports are tagged with the new identity.
                        BiManager.setUserToken(SettingsManagement.getUserId(), SettingsManagement.getUserToken());
                        // Marks the call state as -1 for the new user.
                        SettingsManagement.user().setCallState(-1);
                        CrashReport.setUserId(SettingsManagement.getUserId());
                        NotificationManagerCompat.from(AppUtils.getApplication()).cancelAll();
                        // Started without an observer and not awaited, so the profile request
                        // below does not wait for the IM logout.
                        IM.get().logout().subscribe();
                    }
                })
                .flatMap(new Function<InstallResult, ObservableSource<UserProfile>>() {
                    @Override
                    public ObservableSource<UserProfile> apply(InstallResult installResult) throws Exception {
                        return LoginApi.getUserProfile();
                    }
                })
                .doOnNext(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile userProfile) throws Exception {
                        EventBus.getDefault().postSticky(new LogoutEvent());
                    }
                });
    }

    /**
     * Phone/password login; the backend response goes through loginDataTransformer, which stores
     * the account state and emits the freshly fetched profile.
     */
    public Observable<UserProfile> loginByPhone(String phone, String password) {
        return LoginApi.loginByPhone(phone, password)
                .compose(loginDataTransformer);
    }

    /**
     * Logs in with a third-party uid and token already obtained by one of the bind flows; the name
     * must be one of the PLATFORM_NAME constants.
     */
    private Observable<UserProfile> loginByQWW(String name, String uid, String token) {
        return LoginApi.loginByQWW(name, uid, token)
                .compose(loginDataTransformer);
    }

    /**
     * Runs the Weibo login in the Share SDK, stores the uid/token, and sends them to the backend
     * as a bind or registration. A user cancel completes the chain with no value, so no backend
     * request is made. Any error clears the stored Weibo credentials.
     */
    public Observable<ApiResult> bindWeibo(final boolean isRegister) {
        return Observable
                .create(new ObservableOnSubscribe<HashMap<String, String>>() {
                    @Override
                    public void subscribe(final ObservableEmitter<HashMap<String, String>> emitter) throws Exception {
                        // The emitter checks throughout skip callbacks that arrive after the
                        // subscriber has disposed, since the SDK may still report a result later.
                        if (!emitter.isDisposed()) {
                            Share.login("weibo", new SharePlatform.ShareActionCallback() {
                                @Override
                                public void onShareActionSuccess(String platformName, HashMap<String, String> mapParams) {
                                    if (mapParams != null) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("Weibo info:\n");
                                        Set<String> keys = mapParams.keySet();
                                        for (String k : keys) {
                                            // Logs every key the SDK returned, but replaces the
                                            // value under "token" with *** so the token never
                                            // reaches the log.
                                            sb.append(k).append(" - ").append("token".equals(k) ? "***" : mapParams.get(k)).append("\n");
                                        }
                                        LogUtils.d(sb.toString());
                                    }
                                    // A null map is still emitted; that fails in RxJava's null
                                    // check and reaches doOnError, which clears the Weibo
                                    // credentials.
                                    if (!emitter.isDisposed()) {
                                        emitter.onNext(mapParams);
                                        emitter.onComplete();
                                    }
                                }

                                @Override
                                public void onShareActionFail(String platformName, int errCode, Throwable err) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(err);
                                    }
                                }

                                // Completing with no onNext skips the flatMap, so a cancelled
                                // login ends quietly with neither a result nor an error.
                                @Override
                                public void onShareActionCancel(String platformName) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onComplete();
                                    }
                                }
                            });
                        }
                    }
                })
                .flatMap(new Function<HashMap<String, String>, Observable<ApiResult>>() {
                    @Override
                    public Observable<ApiResult> apply(HashMap<String, String> data) throws Exception {
                        // The fields are kept for loginWeiBo, which reads them after this bind
                        // request returns.
                        WEIBO_TOKEN = data.get("token");
                        WEIBO_UID = data.get("uid");
                        SettingsManagement.global().put("weibo_uid", WEIBO_UID);
                        SettingsManagement.global().put("weibo_token", WEIBO_TOKEN);
                        // Builds the "avatar::nickname" string, preferring the current profile
                        // over the data from the platform.
                        String userString = getUserString(data);
                        // The two flags after userString are opposites: with isRegister true the
                        // second is false. Sex is 1 only for the exact string "man"; "woman",
                        // other values or a missing key all give 0.
                        return LoginApi.bindAccount(
                                PLATFORM_NAME_WEIBO,
                                WEIBO_UID,
                                WEIBO_TOKEN,
                                userString,
                                isRegister,
                                !isRegister,
                                "man".equals(data.get("sex")) ? 1 : 0,
                                data.get("city"),
                                data.get("data_src"),//第三方平台数据来源标记
                                data.get("birthday")
                        );
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logoutWeibo();
                    }
                });
    }

    /**
     * Binds in registration mode and then logs in with the same Weibo credentials.
     * bindDataTransformer turns the API.HTTP_STATUS_ERROR371 error into a normal result, so login
     * still happens for that case.
     */
    public Observable<UserProfile> loginWeiBo() {
        return bindWeibo(true)
                .compose(bindDataTransformer)
                .flatMap(new Function<ApiResult, Observable<UserProfile>>() {
                    @Override
                    public Observable<UserProfile> apply(ApiResult apiResult) throws Exception {
                        // Only a successful bind sets the flag; a result recovered from the
                        // API.HTTP_STATUS_ERROR371 error still logs in, but the flag is set only
                        // if that result reports success.
                        if (apiResult.isSuccess()) isRegisterStatusCache = true;
                        return loginByQWW(PLATFORM_NAME_WEIBO, WEIBO_UID, WEIBO_TOKEN);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logoutWeibo();
                    }
                });
    }

    /**
     * QQ version of bindWeibo: runs the SDK login, stores the openid/token, and sends them to the
     * backend. A cancel completes with no value, and any error clears the stored QQ credentials.
     */
    public Observable<ApiResult> bindQQ(final boolean isRegister) {
        return Observable
                .create(new ObservableOnSubscribe<HashMap<String, String>>() {
                    @Override
                    public void subscribe(final ObservableEmitter<HashMap<String, String>> emitter) throws Exception {
                        if (!emitter.isDisposed()) {
                            Share.login("QQ", new SharePlatform.ShareActionCallback() {
                                @Override
                                public void onShareActionSuccess(String platformName, HashMap<String, String> mapParams) {
                                    // Logs only the key names returned by the SDK, not their
                                    // values.
                                    if (mapParams != null) LogUtils.d(mapParams.keySet());
                                    if (!emitter.isDisposed()) {
                                        emitter.onNext(mapParams);
                                        emitter.onComplete();
                                    }
                                }

                                @Override
                                public void onShareActionFail(String platformName, int errCode, Throwable err) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(err);
                                    }
                                }

                                @Override
                                public void onShareActionCancel(String platformName) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onComplete();
                                    }
                                }
                            });
                        }
                    }
                })
                .flatMap(new Function<HashMap<String, String>, Observable<ApiResult>>() {
                    @Override
                    public Observable<ApiResult> apply(HashMap<String, String> data) throws Exception {
                        QQ_TOKEN = data.get("token");
                        QQ_OPENID = data.get("uid");
                        // Logs only whether a token arrived, never the token itself.
                        LogUtils.d("AccountRepository QQ_TOKEN received = " + !TextUtils.isEmpty(QQ_TOKEN));
                        LogUtils.d("AccountRepository QQ_OPENID = " + QQ_OPENID);
                        SettingsManagement.global().put("qq_openid", QQ_OPENID);
                        SettingsManagement.global().put("qq_token", QQ_TOKEN);
                        String userString = getUserString(data);
                        // Same argument layout as the Weibo bind: the registration flag followed
                        // by its negation, then sex as 1 for "man" and 0 otherwise.
                        return LoginApi.bindAccount(PLATFORM_NAME_QQ, QQ_OPENID, QQ_TOKEN, userString,
                                isRegister,
                                !isRegister,
                                "man".equals(data.get("sex")) ? 1 : 0,
                                data.get("city"),
                                data.get("data_src"),
                                data.get("birthday")
                        );
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logoutQQ();
                    }
                });
    }

    /**
     * Binds QQ in registration mode and then logs in with the openid/token that the bind step left
     * in the fields.
     */
    public Observable<UserProfile> loginQQ() {
        return bindQQ(true)
                .compose(bindDataTransformer)
                .flatMap(new Function<ApiResult, Observable<UserProfile>>() {
                    @Override
                    public Observable<UserProfile> apply(ApiResult apiResult) throws Exception {
                        if (apiResult.isSuccess()) isRegisterStatusCache = true;
                        return loginByQWW(PLATFORM_NAME_QQ, QQ_OPENID, QQ_TOKEN);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logoutQQ();
                    }
                });
    }

    /**
     * WeChat version of the bind flow; unlike Weibo and QQ it also passes isBind to bindAccount,
     * between isRegister and !isRegister.
     */
    public Observable<ApiResult> bindWechat(final boolean isRegister, final boolean isBind) {
        return Observable
                .create(new ObservableOnSubscribe<HashMap<String, String>>() {
                    @Override
                    public void subscribe(final ObservableEmitter<HashMap<String, String>> emitter) throws Exception {
                        if (!emitter.isDisposed()) {
                            Share.login("WeChat", new SharePlatform.ShareActionCallback() {
                                @Override
                                public void onShareActionSuccess(String platformName, HashMap<String, String> mapParams) {
                                    if (mapParams != null) LogUtils.d(mapParams.keySet());
                                    if (!emitter.isDisposed()) {
                                        emitter.onNext(mapParams);
                                        emitter.onComplete();
                                    }
                                }

                                @Override
                                public void onShareActionFail(String platformName, int errCode, Throwable err) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(err);
                                    }
                                }

                                @Override
                                public void onShareActionCancel(String platformName) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onComplete();
                                    }
                                }
                            });
                        }
                    }
                })
                .flatMap(new Function<HashMap<String, String>, Observable<ApiResult>>() {
                    @Override
                    public Observable<ApiResult> apply(HashMap<String, String> data) throws Exception {
                        WECHAT_TOKEN = data.get("token");
                        WECHAT_UID = data.get("uid");
                        SettingsManagement.global().put("wechat_uid", WECHAT_UID);
                        SettingsManagement.global().put("wechat_token", WECHAT_TOKEN);
                        String userString = getUserString(data);
                        LogUtils.d("Wechat login onComplete");
                        // Eleven arguments here against ten in the other bind calls: isBind is the
                        // extra one, passed straight through from the caller.
                        return LoginApi.bindAccount(PLATFORM_NAME_WECHAT,
                                WECHAT_UID,
                                WECHAT_TOKEN,
                                userString,
                                isRegister,
                                isBind,
                                !isRegister,
                                "man".equals(data.get("sex")) ? 1 : 0,
                                data.get("city"),
                                data.get("data_src"),
                                data.get("birthday")
                        );
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logoutWechat();
                    }
                });
    }

    /**
     * Binds WeChat with isRegister true and the caller's bind flag, then logs in with the stored
     * uid/token. Any error also goes to loginWeChatError, which may show a toast.
     */
    public Observable<UserProfile> loginWechat(boolean bind) {
        return bindWechat(true, bind)
                .compose(bindDataTransformer)
                .flatMap(new Function<ApiResult, Observable<UserProfile>>() {
                    @Override
                    public Observable<UserProfile> apply(ApiResult apiResult) throws Exception {
                        if (apiResult.isSuccess()) isRegisterStatusCache = true;
                        return loginByQWW(PLATFORM_NAME_WECHAT, WECHAT_UID, WECHAT_TOKEN);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logoutWechat();
                        // Runs after the credentials are cleared, and only ever shows a toast; the
                        // error still reaches the subscriber.
                        loginWeChatError(throwable);
                    }
                });
    }

    /**
     * Matches exceptions by simple class name, so those exception types are never imported here. A
     * CompositeException is unpacked into its parts first, and each part is checked.
     */
    private void loginWeChatError(Throwable throwable) {
        List<String> ss = new ArrayList<>();
        if (throwable instanceof CompositeException) {
            CompositeException e = (CompositeException) throwable;
            List<Throwable> throwables = e.getExceptions();
            for (Throwable t : throwables)
                ss.add(t.getClass().getSimpleName());
        } else {
            ss.add(throwable.getClass().getSimpleName());
        }
        // There is a separate toast for each matching name, so a composite error holding two
        // WeChat client exceptions shows the message twice.
        for (String s : ss) {
            if (
                    "WechatClientNotExistException".equals(s) ||
                            "WechatTimelineNotSupportedException".equals(s) ||
                            "WechatFavoriteNotSupportedException".equals(s)
                    ) {
                ToastUtils.show(R.string.wechat_client_inavailable);
            }
        }
    }

    @NonNull
    private String getUserString(HashMap<String, String> tmap) {
        String userString;
        UserProfile userProfile = Settings.getUserProfile();
        if (userProfile != null) {
            // 当前用户已经登录
            String nickname = userProfile.nickname;
            String avatar = userProfile.avatar;
            // Both parts must be present; a profile with a nickname but no avatar uses the
            // platform data for both parts.
            if (TPUtil.isStrEmpty(nickname) || TPUtil.isStrEmpty(avatar)) {
                userString = getThirdUserString(tmap);
            } else {
                userString = avatar + "::" + nickname;
            }
        } else {
            // 第一次登录
            userString = getThirdUserString(tmap);
        }
        return userString;
    }

    @NonNull
    private String getThirdUserString(HashMap<String, String> tmap) {
        String nickname = tmap.get("nickname");
        String avatar = tmap.get("avatar");
        return avatar + "::" + nickname;
    }

    /**
     * Clears the stored QQ openid/token and signs out of QQ in the Share SDK. Empty strings mark
     * an unbound platform, and clearBind treats an empty uid as not authorized.
     */
    private void logoutQQ() {
        SettingsManagement.global().put("qq_openid", "");
        SettingsManagement.global().put("qq_token", "");
        Share.logout("QQ");
    }

    /**
     * Same as logoutQQ for the Weibo uid/token keys.
     */
    private void logoutWeibo() {
        SettingsManagement.global().put("weibo_uid", "");
        SettingsManagement.global().put("weibo_token", "");
        Share.logout("weibo");
    }

    /**
     * Same as logoutQQ for the WeChat uid/token keys.
     */
    private void logoutWechat() {
        SettingsManagement.global().put("wechat_token", "");
        SettingsManagement.global().put("wechat_uid", "");
        Share.logout("WeChat");
    }

    /**
     * Turns a login response into the app's signed-in state and then fetches a fresh profile.
     * Profile, user id, wallet and crash-report id are updated first. Then the stored credentials
     * for all three platforms are cleared and rebuilt from the accounts the server reports as
     * linked.
     */
    private ObservableTransformer<JMData, UserProfile> loginDataTransformer = new ObservableTransformer<JMData, UserProfile>() {
        @Override
        public ObservableSource<UserProfile> apply(Observable<JMData> upstream) {
            return upstream
                    .flatMap(new Function<JMData, Observable<UserProfile>>() {
                        @Override
                        public Observable<UserProfile> apply(JMData jmData) throws Exception {
                            // The profile from the login response is used as-is; there is no null
                            // check before its fields are read.
                            UserProfile up = jmData.getProfile();
                            SettingsManagement.setUserId(up.userId);
                            Settings.setUserProfile(up);
                            Wallet.get().checkUser();
                            Wallet.get().update(up.coins, up.gems, up.goldGems);
                            Wallet.get().updateTickets(up.ticket);

                            CrashReport.setUserId(up.userId);

                            // Records in the global store that this device has registered.
                            SettingsManagement.global().put("KeyRegistered", true);
                            SettingsManagement.user().put("KeyUserfragmentNickname", up.nickname);
                            // All three platforms are cleared first, so a platform no longer
                            // linked on the server ends up with empty credentials after the loop
                            // below.
                            logoutQQ();
                            logoutWechat();
                            logoutWeibo();
                            // Each linked account restores the uid/token for its platform; names
                            // that match none of the three constants are skipped.
                            List<? extends Accounts> accounts = jmData.getAccounts();
                            if (null != accounts && accounts.size() > 0) {
                                for (Accounts ac : accounts) {
                                    if (PLATFORM_NAME_QQ.equals(ac.getName())) {
                                        SettingsManagement.global().put("qq_openid", ac.getUsername());
                                        SettingsManagement.global().put("qq_token", ac.getToken());
                                    }
                                    if (PLATFORM_NAME_WECHAT.equals(ac.getName())) {
                                        SettingsManagement.global().put("wechat_uid", ac.getUsername());
                                        SettingsManagement.global().put("wechat_token", ac.getToken());
                                    }
                                    if (PLATFORM_NAME_WEIBO.equals(ac.getName())) {
                                        SettingsManagement.global().put("weibo_uid", ac.getUsername());
                                        SettingsManagement.global().put("weibo_token", ac.getToken());
                                    }
                                }
                            }
                            LogUtils.d("loadData installToken received");

                            // 重新进来获取一次社团首页数据
                            new ClubHomePageApi(null).clubHomePage(null);

                            // The emitted profile is this second request's result, not the one
                            // stored above.
                            return LoginApi.getUserProfile();
                        }
                    });
        }
    };

    /**
     * Read by callers after a login completes, to tell whether that login came after a successful
     * bind.
     */
    public boolean isRegisterStatusCache() {
        return isRegisterStatusCache;
    }

    /**
     * Used by the three third-party login chains: resets isRegisterStatusCache on subscribe and
     * turns the API.HTTP_STATUS_ERROR371 error into an ordinary ApiResult. All other errors pass
     * through, with non-Exception throwables wrapped in an Exception.
     */
    private ObservableTransformer<ApiResult, ApiResult> bindDataTransformer = new ObservableTransformer<ApiResult, ApiResult>() {
        @Override
        public ObservableSource<ApiResult> apply(Observable<ApiResult> upstream) {
            return upstream
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        isRegisterStatusCache = false;
                    }
                })
                    .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ApiResult>>() {
                        @Override
                        public ObservableSource<? extends ApiResult> apply(Throwable throwable) throws Exception {
                            // Only an ApiException carrying exactly this code is recovered; the
                            // result it wraps is emitted so the next login step still runs.
                            if (throwable instanceof ApiException &&
                                    API.HTTP_STATUS_ERROR371.equals(((ApiException) throwable).getErrorCode())) {
                                return Observable.just(((ApiException) throwable).getApiResult());
                            }
                            // Any other Exception is rethrown unchanged, so doOnError handlers and
                            // subscribers see the original type.
                            if (throwable instanceof Exception)
                                throw (Exception) throwable;
                            throw new Exception(throwable);
                        }
                    });
        }
    };

    /**
     * 解除绑定
     *
     * @param platform qq / weibo / wechat
     */
    public Observable<ApiResult> clearBind(final String platform) {
        // Looks up the stored uid for the platform, asks the backend to unbind it, and on a result
        // shows a success toast and clears that platform's local credentials.
        return Observable
                .just(platform)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String platform) throws Exception {
                        String uid = "";
                        // A platform outside the three constants keeps uid as "", which the next
                        // step turns into the unaccredit error.
                        switch (platform) {
                            case PLATFORM_NAME_QQ:
                                uid = SettingsManagement.global().getString("qq_openid", "");
                                break;
                            case PLATFORM_NAME_WEIBO:
                                uid = SettingsManagement.global().getString("weibo_uid", "");
                                break;
                            case PLATFORM_NAME_WECHAT:
                                uid = SettingsManagement.global().getString("wechat_uid", "");
                                break;
                        }
                        LogUtils.d("start unbind account:" + uid);
                        return uid;
                    }
                })
                .flatMap(new Function<String, ObservableSource<ApiResult>>() {
                    @Override
                    public ObservableSource<ApiResult> apply(String uid) throws Exception {
                        // An empty uid means the platform was never bound or was already cleared,
                        // so no request is made and the subscriber gets an Exception with the
                        // localized message.
                        if (TextUtils.isEmpty(uid)) {
                            throw new Exception(ResourcesUtils.getString(R.string.unaccredit));
                        }
                        return LoginApi.unBindAccount(platform, uid);
                    }
                })
                .doOnNext(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        // Fires for every result the unbind request emits; this step does not
                        // check whether the result reports success.
                        ToastUtils.show(R.string.unbind_success);
                        // Clears only the platform that was unbound; the other platforms' stored
                        // credentials stay as they are.
                        switch (platform) {
                            case PLATFORM_NAME_QQ:
                                logoutQQ();
                                break;
                            case PLATFORM_NAME_WEIBO:
                                logoutWeibo();
                                break;
                            case PLATFORM_NAME_WECHAT:
                                logoutWechat();
                                break;
                        }
                    }
                });
    }
}
