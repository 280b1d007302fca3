/*
 * Registers a new account by POSTing the phone number, password and check code, together with
 * device details and the current language, to new_register. It extends API directly and forwards
 * each xUtils callback event to the caller's RequestCallBack. On failure it adds a trace line and
 * a base _failed report. As a side effect, it saves the language in Settings before the request is
 * sent.
 */
package com.evneren.gugu.api.welecome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;

import java.util.Locale;

@SuppressLint("DefaultLocale") 
public class RegisterApi extends API {
	public RegisterApi(Context ctx) {
		super(ctx);
	}

	public static String NEW_REGISTER = "?m=Api&c=User&a=new_register";

	/**
	 * The language is written to Settings on every call, whether or not the request later
	 * succeeds. The device id is read once for each payload.
	 */
	public HttpHandler registerUser(String phone_num,String pwd,String check_code,
									final RequestCallBack<String> callBack) {
		TelephonyManager TelephonyMgr = (TelephonyManager)_ctx.getSystemService(Context.TELEPHONY_SERVICE); 
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone_num", phone_num);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("check_code", check_code);
		// The form body and postData use different keys for the device fields: brand, token and
		// type in the body, and device_brand, device_token and device_type in the JSON. The body's
		// type holds the SDK version string, while device_type is the number 0.
		params.addBodyParameter("brand", android.os.Build.BRAND);
		params.addBodyParameter("token", TelephonyMgr.getDeviceId());
		params.addBodyParameter("type", android.os.Build.VERSION.SDK);
		params.addBodyParameter("device_model", android.os.Build.MODEL);
		Locale locale = _ctx.getResources().getConfiguration().locale;
		// The getLanguage result is stored unchanged in Settings, while both payloads get it
		// lowercased using the same locale.
		String language = getLanguage(locale);
		Settings.setVal(Constants.KEY_CONTENT_LOCALE, language);
		params.addBodyParameter("language", language.toLowerCase(locale));

		JsonObject postData = new JsonObject();
		postData.addProperty("phone_num", phone_num);
		postData.addProperty("pwd", pwd);
		postData.addProperty("check_code", check_code);
		postData.addProperty("device_brand", android.os.Build.BRAND);
		postData.addProperty("device_token", TelephonyMgr.getDeviceId());
		postData.addProperty("device_type", 0);
		postData.addProperty("device_model", android.os.Build.MODEL);
		postData.addProperty("language", language.toLowerCase(locale));
		
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, 
						params,
						constructApi(NEW_REGISTER), 
						postData,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,String msg) {
								CreateUtils.trace(this,"registerUser() request fail " + msg);
								if (callBack != null) {
			                		callBack.onFailure(exception,msg);
			                	}
			                    // The caller's onFailure runs before the base _failed report.
			                    _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(),false);
			                }
								@Override
								public void onStart() {
									if (callBack != null) {
				                		callBack.onStart();
				                	}
								}

			                @Override
			                public void onLoading(long total,long current,boolean isUploading) {
			                	if (callBack != null) {
			                		callBack.onLoading(total, current, isUploading);
			                	}
			                }

			                @Override
			                public void onSuccess(ResponseInfo<String> response) {
								CreateUtils.trace(this,"registerUser() request success " + response.result);
								if (callBack != null) {
									// The raw response is passed on without any status check, so
									// parsing and error handling are left to the caller.
									callBack.onSuccess(response);
								}
			                }
		               
						});
		return httpHandler;
	}
	
	
}
