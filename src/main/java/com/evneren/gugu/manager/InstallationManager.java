/*
 * Runs the device install handshake. install() or reinstall() sends a request through InstallApi,
 * and the reply comes back to the callbacks in this class. A valid reply stores the user id and
 * install token, and a follow-up request through UserprofileApi finishes the flow. The _reinstall
 * flag, set by whichever entry method was called, decides whether onInstallSuccess first wipes
 * local user state. The delegate receives onInstallToken, then onInstallSuccess once the profile
 * is saved, or onInstallFailed from any step that fails. destroy() drops every reference and must
 * be the last call.
 */
package com.evneren.gugu.manager;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.api.users.InstallApi;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.model.news;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThirdPartyLogin;
import com.evneren.gugu.utils.login.WipeCacheUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//控制安装的流程，成功之后会回调IInstallationDelegate的接口
//每一个安装的执行都需要调用destory()方法来清除相关的
public class InstallationManager implements UserprofileApi.IUserProfileCallback, InstallApi.IInstallCallback {
    
    private Activity _context = null;
    private InstallApi _installApi = null;
    private UserprofileApi _userProfile = null;
    /**
     * May be null. Every use checks it first, so results that arrive after destroy() are dropped
     * silently.
     */
    private IInstallationDelegate _delegate = null;
    private DBManage _dbManage = null;
    private ThirdPartyLogin _tpl = null;
    /**
     * Set by install() or reinstall() and read only in onInstallSuccess. There is one shared flag,
     * so if both are called before a reply arrives, the later call decides whether the wipe runs.
     */
    private Boolean _reinstall = false;
    
    /**
     * Both API objects get this instance as their callback, so their replies arrive in the on...
     * methods below. ThirdPartyLogin is built on ContextUtils.getInstance() rather than on the
     * activity.
     */
    public InstallationManager(Activity context, IInstallationDelegate delegate) {
        super();
        
        _context = context;
        _delegate = delegate;
        _dbManage = new DBManage(_context);
        
        _userProfile = new UserprofileApi(_context, this);
        _installApi = new InstallApi(_context, this);
        
        _tpl = new ThirdPartyLogin(ContextUtils.getInstance());
        
    }
    
    @Override
    public void onInstallSuccess(JsonElement dataElement) {
        CreateUtils.trace(this, "onInstallSuccess() is reinstall " + _reinstall);
        // The reply must be a JSON object, since Gson's getAsJsonObject throws otherwise.
        JsonObject dataObject = dataElement.getAsJsonObject();
        // Both keys must be present. A reply missing either one counts as a failed install and
        // stores nothing.
        if (dataObject.get("user_id") != null && dataObject.get("install_token") != null) {
            Settings.setUserId(dataObject.get("user_id").getAsString());
            Settings.setUserInstallToken(dataObject.get("install_token").getAsString());
            
            // Any exception from the wipe, from the delegate's onInstallToken or from the profile
            // request is reported through failed() with the generic API failure text.
            try {
                // Only on reinstall: resets user settings, calls the TPUtil stop method and the
                // three ThirdPartyLogin logout methods, runs the WipeCacheUtil cleanup, and
                // empties the user, characters and news tables before the profile is fetched
                // again.
                if (_reinstall) {
                    Settings.resetUserSettings();
                    TPUtil.stopGetui(_context);
                    _tpl.logoutWeibo();
                    _tpl.logoutWechat();
                    _tpl.logoutQQ();
                    WipeCacheUtil.logoutCleanup();
                    _dbManage.deleteAll(user.class);
                    _dbManage.deleteAll(characters.class);
                    _dbManage.deleteAll(news.class);
                    WipeCacheUtil.upDateFragmentFlag();
                }
                
                // Fires before the profile request, so the delegate learns of the new token while
                // onInstallSuccess is still pending.
                if (_delegate != null) {
                    _delegate.onInstallToken();
                }
                
                // The profile reply returns through onUserProfileSuccess or one of the two profile
                // error callbacks.
                _userProfile.getUserProfile(null);
            } catch (Exception e) {
                CreateUtils.trace(this, "onInstallSuccess() " + e);
                failed(_context.getResources().getString(R.string.api_failure));
            }
        } else {
            CreateUtils.trace(this, "onInstallSuccess() install response invalid.");
            failed(_context.getResources().getString(R.string.api_failure));
        }
    }
    
    @Override
    public void onInstallNetworkError(HttpException exception, String msg) {
        // The exception and message are only logged. The delegate always receives the generic
        // failure string.
        CreateUtils.trace(this, "onInstallNetworkError() " + msg);
        failed(_context.getResources().getString(R.string.api_failure));
    }
    
    @Override
    public void onInstallServiceError() {
        CreateUtils.trace(this, "onInstallServiceError() ");
        failed(_context.getResources().getString(R.string.api_failure));
    }
    
    /**
     * Only logs. No data is cleared here; the reinstall wipe happens in onInstallSuccess.
     */
    @Override
    public void onInstallClearOldData() {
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
    public void onUserProfileNetworkError(HttpException exception, String msg) {
        CreateUtils.trace(this, "onUserProfileNetworkError() " + msg);
        // Returns early once destroy() has cleared _context, because the failure text is read from
        // its resources.
        if (_context == null) {
            return;
        }
        failed(_context.getResources().getString(R.string.api_failure));
    }
    
    @Override
    public void onUserProfileServiceError() {
        CreateUtils.trace(this, "onUserProfileServiceError() ");
        // Same guard as the network error case: no report after destroy().
        if (_context == null) {
            return;
        }
        failed(_context.getResources().getString(R.string.api_failure));
    }
    
    /**
     * Fresh install: clears the flag, so onInstallSuccess skips the local wipe. It must not be
     * called after destroy(), which sets _installApi to null.
     */
    public void install() {
        _reinstall = false;
        CreateUtils.trace(this, "install() ");
        _installApi.install();
    }
    
    /**
     * Same request as install(), but a successful reply also wipes the local user data before the
     * profile is fetched.
     */
    public void reinstall() {
        _reinstall = true;
        CreateUtils.trace(this, "reinstall() " + _reinstall);
        _installApi.install();
    }
    
    /**
     * The delegate is cleared, so failed() and the success paths report nothing from late
     * callbacks. The database helper is cleaned up and InstallApi is shut down; _userProfile is
     * only dereferenced and _tpl is kept.
     */
    public void destroy() {
        _context = null;
        _delegate = null;
        _dbManage.cleanUp();
        _dbManage = null;
        _installApi.destroy();
        _installApi = null;
        _userProfile = null;
    }
    
    /**
     * Stores today's date as four-digit year, two-digit month and two-digit day under
     * KEY_FIRSTTIME_DATE. Locale.US keeps the digits ASCII on any device, and every successful
     * install or reinstall overwrites the stored value. Gson then maps the profile fields onto
     * user and saves the result. An exception reports its localized message, which is null when
     * the exception has none.
     */
    protected void parseUserData(JsonObject dataObject) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Settings.setVal(Constants.KEY_FIRSTTIME_DATE, sdf.format(new Date()));
            Gson gson = new Gson();
            user u = gson.fromJson(dataObject, user.class);
            Settings.setUserProfile(u);
            if (_delegate != null) {
                _delegate.onInstallSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(e.getLocalizedMessage());
        }
    }
    
    /**
     * A no-op when no delegate is set, for example after destroy().
     */
    private void failed(String msg) {
        if (_delegate != null) {
            _delegate.onInstallFailed(msg);
        }
    }
    
    /**
     * On success the order is onInstallToken, then onInstallSuccess. onInstallFailed can still
     * follow onInstallToken if the profile step fails.
     */
    public static interface IInstallationDelegate {
        public void onInstallSuccess();
        
        public void onInstallToken();
        
        public void onInstallFailed(String msg);
    }
}
