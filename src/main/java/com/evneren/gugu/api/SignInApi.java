/*
 * Queries the get_sevenday_sign endpoint for one user and reports two day counts through an
 * ISigninApiCallback. signin puts user_id into a map. getRequestParam turns that map into GET
 * parameters and getJsonData into a JSON copy, and both go to _callApi.
 */
package com.evneren.gugu.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.json2model.JMSigninData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class SignInApi extends API{
	public static String GET_SEVENDAY_SIGN = "?m=Api&c=App&a=get_sevenday_sign";
	
	
	public SignInApi(Context ctx) {
		super(ctx);
	}
	
	public interface ISigninApiCallback{
		/**
		 * The server sends both values as strings, and they are converted to ints before this
		 * method is called.
		 */
		public void onSigninDateSuccess(int chuman_day, int day_num);
		public void onSigninDateFailure();
	}

	/**
	 * Requests the seven-day sign-in info of a user.
	 * @param user_id the user to query
	 * @param callBack receives the parsed values or the failure
	 * @return the request handler
	 */
	public HttpHandler signin(String user_id, final ISigninApiCallback callBack) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("user_id",  user_id);
		
		HttpHandler handler = this._callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
				constructApi(GET_SEVENDAY_SIGN),
				getJsonData(param),
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				if (callBack != null) {
					callBack.onSigninDateFailure();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JMSigninData data = JSONHelper.getObject(response.result, JMSigninData.class);
				// A body that parses to null, or any status other than HTTP_STATUS_OK, goes to
				// parseError, and the callback is not told.
				if (data != null && data.getStatus().equals(API.HTTP_STATUS_OK)) {
					String chuman_day = data.getData().getChuman_day();
					String day_num = data.getData().getDay_num();
					if (callBack != null) {
						// Integer.valueOf throws NumberFormatException for a non-numeric string
						// such as "" or "3.0", and nothing in this callback catches it.
						callBack.onSigninDateSuccess(Integer.valueOf(chuman_day), Integer.valueOf(day_num));
					}
				} else {
					parseError(response, Boolean.TRUE);
				}
			}
		});
		
		return handler;
	}
	
}
