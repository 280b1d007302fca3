/*
 * Registers this device with the server and reports the result through a delegate. install reads
 * the app's locale and saves the derived language in settings. It then sends the device brand,
 * model, device ID, a fixed device type and the lowercased language as body parameters. The
 * delegate hears onInstallClearOldData when the request starts, then success, a service error for
 * a reply without data, or a network error.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.Locale;

public class InstallApi extends AbsApi {

    public static String INSTALL = "?m=Api&c=App&a=install";

    /**
     * onInstallServiceError means a reply arrived without wrapped data, while
     * onInstallNetworkError carries the exception and message of the failed request.
     */
    public interface IInstallCallback {
        void onInstallClearOldData();

        void onInstallSuccess(JsonElement data);

        void onInstallServiceError();

        void onInstallNetworkError(Exception e, String msg);
    }

    private IInstallCallback _delegate;

    public InstallApi(Activity ctx, IInstallCallback delegate) {
        super(ctx);
        _delegate = delegate;
    }

    public IInstallCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(IInstallCallback delegate) {
        _delegate = delegate;
    }

    public void install() {
        // The telephony service's getDeviceId supplies the device_token body value.
        TelephonyManager TelephonyMgr = (TelephonyManager) ContextUtil.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = ContextUtil
                .getApplication().getResources().getConfiguration().locale;
        // The language is stored exactly as getLanguage returns it, but the request gets a copy
        // lowercased with the device locale's rules.
        String language = getLanguage(locale);
        Settings.setVal(Constants.KEY_CONTENT_LOCALE, language);
        Request.build(INSTALL)
                .setMethod(1)
                .addBodyParams("device_brand", Build.BRAND)
                .addBodyParams("device_token", TelephonyMgr.getDeviceId())
                .addBodyParams("device_type", "0")
                .addBodyParams("device_model", Build.MODEL)
                .addBodyParams("language", language.toLowerCase(locale))
                .sendRequest(new AbsRequestCallback() {

                    @Override
                    protected void onStart() {
                        // The base onStart runs first, then the delegate is told a new install is
                        // beginning, before any reply.
                        super.onStart();
                        if (_delegate != null) {
                            _delegate.onInstallClearOldData();
                        }
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        JsonElement dataElement = result.getWrapData();
                        // A reply without wrapped data counts as a service error, so
                        // onInstallSuccess always receives non-null data.
                        if (dataElement != null) {
                            if(_delegate != null)
                            _delegate.onInstallSuccess(dataElement);
                        } else {
                            CreateUtils.trace(InstallApi.this, "install() request error nothing parsed.");
                            if(_delegate != null)
                            _delegate.onInstallServiceError();
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if(_delegate != null) {
                            _delegate.onInstallNetworkError(e, msg);
                        }
                    }
                });
    }

}
