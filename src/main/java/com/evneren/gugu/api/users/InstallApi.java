/*
 * Registers the device with the install endpoint by posting its brand, model, device id, SDK level
 * and language. install also saves the chosen content language in Settings before sending. The
 * fields go out twice, as body parameters and as a JSON object. Outcomes go to the optional
 * IInstallCallback: onInstallClearOldData when the request starts, onInstallSuccess with the
 * parsed data element, onInstallServiceError when nothing parses, and onInstallNetworkError on
 * failure. destroy clears the delegate, so a response that arrives afterwards reaches no callback.
 */
package com.evneren.gugu.api.users;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;

import java.util.Locale;

/**
 * App/install接口
 *
 */
public class InstallApi extends BaseApi
{
    private Context _context;
    /**
     * Optional; each use is null-checked, and destroy or setDelegate can replace it while a
     * request is in flight.
     */
    private IInstallCallback _delegate;
    
    public static String INSTALL = "?m=Api&c=App&a=install";

    /**
     * Install接口的异步回调处理接口
     * @param ctx 上下文
     * @param delegate IInstallCallback接口
     */
    public InstallApi(Context ctx, IInstallCallback delegate) 
    {
        super(ctx);
        this._context = ctx;
        this._delegate = delegate;
    }
    
    public IInstallCallback getDelegate() { return this._delegate; }
    public void setDelegate(IInstallCallback d) { this._delegate = d; }

    @Override
    public void destroy()
    {
        super.destroy();
        // Cleared after super.destroy, so callbacks that run later find null and skip the
        // delegate.
        this._delegate = null;
    }

    /**
     * install接口
     * 用户的device_model、device_type、device_token、device_brand
     */
    public HttpHandler install() 
    {
    	// TelephonyManager.getDeviceId requires the phone-state permission; it is called once for
    	// each copy of the fields.
    	final TelephonyManager TelephonyMgr=(TelephonyManager)_ctx.getSystemService(Context.TELEPHONY_SERVICE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("device_brand", android.os.Build.BRAND);
        params.addBodyParameter("device_token", TelephonyMgr.getDeviceId());
        params.addBodyParameter("device_type", android.os.Build.VERSION.SDK);
        params.addBodyParameter("device_model", android.os.Build.MODEL);
        // The locale from the resource configuration is mapped by getLanguage to the code that is
        // both stored and sent.
        Locale locale = _ctx.getResources().getConfiguration().locale;
        String language = getLanguage(locale);
        // Stored before the request goes out, so the value stays even if install fails.
        Settings.setVal(Constants.KEY_CONTENT_LOCALE, language);
        CreateUtils.trace(this, "Install() locale.getLanguage()" + locale.getLanguage());
        CreateUtils.trace(this, "Install() locale.getCountry()" + locale.getCountry());
        CreateUtils.trace(this, "Install() language:" + language);
        // Lowercased with the current locale, giving the same value as the JSON copy.
        params.addBodyParameter("language", language.toLowerCase(locale));
        
        JsonObject postData = new JsonObject();
        postData.addProperty("device_brand", android.os.Build.BRAND);
        postData.addProperty("device_token", TelephonyMgr.getDeviceId());
        postData.addProperty("device_type", 0);
        postData.addProperty("device_model", android.os.Build.MODEL);
        postData.addProperty("language", language.toLowerCase(locale));

        HttpHandler httpHandler = _callApi(
                HttpRequest.HttpMethod.POST,
                params,
                constructApi(INSTALL),
                postData, 
                new RequestCallBack<String>()
                {
                    @Override
                    public void onFailure(HttpException exception, String msg)
                    {
                        if (_delegate != null)
                        {
                            _delegate.onInstallNetworkError(exception, msg);
                        }
                        // Runs after the delegate on every failure, with or without a delegate;
                        // the message is the api_failure text followed by the exception code.
                        _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading)
                    {
                    }

                    @Override
                    public void onStart()
                    {
                        // onStart runs before the request is sent, so the delegate clears old data
                        // before any result arrives.
                        if (_delegate != null)
                        {
                            _delegate.onInstallClearOldData();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response)
                    {
                        CreateUtils.trace(InstallApi.this, "install()"+" request success " + response.result);
                        try
                        {
                            JsonElement dataElement = parseData(response, false);
                            if (dataElement != null)
                            {
                                if (_delegate != null) 
                                {
                                	// Delegate exceptions are caught and printed here.
                                	try {
										_delegate.onInstallSuccess(dataElement); 
									} catch (Exception e) {
										e.printStackTrace();
									}
                                }
                            }
                            else
                            {
                            	CreateUtils.trace(InstallApi.this, "install() request error nothing parsed.");

                                // With a delegate only onInstallServiceError fires; without one,
                                // parseError handles the response.
                                if (_delegate != null)
                                {
                                    _delegate.onInstallServiceError();
                                }
                                else
                                {
                                	
                                    parseError(response, false);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Exceptions from parseData are printed, and no callback fires.
                            e.printStackTrace();
                        }
                    }
                });
        return httpHandler;
    }

    /**
     * install接口callback
     */
    public interface IInstallCallback
    {
        
        public void onInstallClearOldData();

        public void onInstallSuccess(JsonElement dataElement);

        public void onInstallServiceError();

        public void onInstallNetworkError(HttpException exception, String response);
    }
}
