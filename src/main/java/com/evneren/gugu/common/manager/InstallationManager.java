/*
 * Drives device installation and the follow-up profile fetch, turning both APIs' callbacks into
 * three delegate events. install or reinstall sets the reinstall flag and starts InstallApi. When
 * the reply carries user_id and install_token, they are stored and a reinstall wipes local user
 * state. The delegate then gets onInstallToken, the profile is requested and a sticky LogoutEvent
 * is posted. The profile reply is parsed and stored before onInstallSuccess fires, and failures
 * along the way end in onInstallFailed.
 */
package com.evneren.gugu.common.manager;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.GetUserProfileApi;
import com.evneren.gugu.common.api.users.InstallApi;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.model.news;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ThirdPartyLogin;
import com.evneren.gugu.common.utils.login.WipeCacheUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.event.LogoutEvent;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class InstallationManager implements GetUserProfileApi.IUserProfileCallback, InstallApi.IInstallCallback {

    public interface IInstallationDelegate {
        void onInstallToken();

        void onInstallSuccess();

        void onInstallFailed(String msg);
    }

    private Activity _context;
    private IInstallationDelegate _delegate;
    private InstallApi _installApi = null;
    private GetUserProfileApi _userProfile = null;
    private ThirdPartyLogin _tpl = null;
    /**
     * Set by install or reinstall before the request and read when the reply arrives, so a second
     * call before the reply changes how that reply is handled.
     */
    private boolean _reinstall = false;

    public InstallationManager(Activity activity, IInstallationDelegate delegate) {
        _context = activity;
        _delegate = delegate;

        // Initialize user profile API.
        _userProfile = new GetUserProfileApi(_context, this);
        _installApi = new InstallApi(_context, this);

        _tpl = new ThirdPartyLogin(_context);
    }

    @Override
    public void onInstallSuccess(JsonElement dataElement) {
        // Returns early for replies that arrive after destroy cleared the activity.
        if (_context == null) return;
        CreateUtils.trace(this, "onInstallSuccess() is reinstall " + _reinstall);
        JsonObject dataObject = dataElement.getAsJsonObject();
        // Both keys must be present; if either is missing nothing is stored and the install is
        // reported as failed.
        if (dataObject.get("user_id") != null &&
                dataObject.get("install_token") != null) {
            Settings.setUserId(dataObject.get("user_id").getAsString());
            Settings.setUserInstallToken(dataObject.get("install_token").getAsString());

            try {
                // 是否应该重新安装
                if(_reinstall) {
                    // Runs after the new user id and token are written. It clears settings, push,
                    // the three social logins, caches, lottery data and the local user and news
                    // tables, and points crash reports at the stored user id.
                    Settings.resetUserSettings();
                    TPUtil.stopGetui();
                    _tpl.logoutWeibo();
                    _tpl.logoutWechat();
                    _tpl.logoutQQ();
                    WipeCacheUtil.logoutCleanup();
                    Settings.setLotteryData(null);
                    CrashReport.setUserId(Settings.getUserId());
                    DBManage.getInstance().deleteAll(user.class); // 删除本地用户信息
                    DBManage.getInstance().deleteAll(news.class); //删除本消息列表数据
                    WipeCacheUtil.upDateFragmentFlag();
                }
                // onInstallToken fires before the profile request, so the delegate hears of the
                // token before onInstallSuccess.
                if(_delegate != null)
                    _delegate.onInstallToken();
                _userProfile.getUserProfile();
                // Posted sticky, so a subscriber that registers later still receives it.
                EventBus.getDefault().postSticky(new LogoutEvent());
            } catch (Exception e) {
                CreateUtils.trace(this, "onInstallSuccess() " + e);
                // Any exception from the wipe, the delegate or the profile request is reported as
                // the generic api_failure string.
                failed(_context.getResources().getString(R.string.api_failure));
            }
        } else {
            CreateUtils.trace(this, "onInstallSuccess() install response invalid.");
            // Raise failed event because parse installation token failed.
            failed(_context.getResources().getString(R.string.api_failure));
        }
    }

    @Override
    public void onInstallNetworkError(Exception exception, String msg) {
        if (_context == null) return;
        CreateUtils.trace(this, "onInstallNetworkError() " + msg);
        failed(_context.getResources().getString(R.string.api_failure));
    }

    @Override
    public void onInstallServiceError() {
        if (_context == null) return;
        CreateUtils.trace(this, "onInstallServiceError() ");
        failed(_context.getResources().getString(R.string.api_failure));
    }

    @Override
    public void onInstallClearOldData() {
        // Only traced; nothing is cleared at this point.
        CreateUtils.trace(this, "onInstallClearOldData() ");
    }

    @Override
    public void onUserProfileSuccess(JsonElement dataElement) {
        JsonObject dataObject = dataElement.getAsJsonObject();
        if (dataObject != null) {
            parseUserData(dataObject);
        }
    }

    @Override
    public void onUserProfileServiceError() {
        if (_context == null) return;
        CreateUtils.trace(this, "onUserProfileServiceError() ");
        failed(_context.getResources().getString(R.string.api_failure));
    }

    /**
     * Invoke installation.
     */
    public void install() {
        // install keeps existing local data; reinstall sets the flag so the reply handler wipes it
        // first.
        _reinstall = false;
        CreateUtils.trace(this, "install() " );
        _installApi.install();
    }

    public void reinstall() {
        _reinstall = true;
        CreateUtils.trace(this, "reinstall() " + _reinstall);
        _installApi.install();
    }

    /**
     * Destroy current instance.
     */
    public void destroy() {
        // With _context null, the install callbacks and the profile error callback return at once.
        _context = null;
        _delegate = null;
        _userProfile = null;
    }

    /**
     * Parse the user profile after get due to pre install success.
     */
    protected void parseUserData(JsonObject dataObject) {
        try {
            // Locale.US keeps the saved year-month-day date in ASCII digits whatever the device
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US);
            Settings.setVal(Constants.KEY_FIRSTTIME_DATE,
                    sdf.format(new Date()));

            user u = JSONHelper.fromJson(dataObject, user.class);
            // Storing data
            Settings.setUserProfile(u);

            if (_delegate != null) {
                _delegate.onInstallSuccess();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A parsing or storage error reports its own localized message, not the api_failure
            // string.
            failed(e.getLocalizedMessage());
        }
    }

    /**
     * Failed event.
     */
    private void failed(String msg) {
        // Nothing is reported once destroy has cleared the delegate.
        if (_delegate != null) {
            _delegate.onInstallFailed(msg);
        }
    }
}
