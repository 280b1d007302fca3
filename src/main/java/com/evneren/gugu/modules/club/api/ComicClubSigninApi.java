/*
 * Sends the club sign-in request and reports the outcome to the callback passed to initData, which
 * may be null. An OK status delivers the sign-in data to the success method. Any other status goes
 * to parseError with no callback, a parse exception becomes a service error, and a transport
 * failure becomes a network error.
 */
package com.evneren.gugu.modules.club.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ComicClubSignin;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

/**
 * 部落漫画签到
 */
public class ComicClubSigninApi extends BaseApi {

	/**
	 * Never filled in this class, so each sign-in request is built from an empty map.
	 */
	private HashMap<String, String> param;
	private static final String ACTION = "?m=Api&c=Club&a=club_sign_in";

	public ComicClubSigninApi(Context context) {
		super(context);
		param = new HashMap<>();
	}

	public HttpHandler initData(final ComicClubSigninApiCallBack callBack) {
		HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(ACTION), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CreateUtils.trace(this, "initData() request success " + responseInfo.result);
				try {
					ComicClubSignin data = JSONHelper.fromJson(responseInfo.result, ComicClubSignin.class);
					CreateUtils.trace(this, "data = " + data);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						if (callBack != null) callBack.onComicClubSigninApiSucceed(data.getData());
					} else {
						// A non-OK status reaches parseError only, so the caller receives no
						// callback in this case.
						parseError(responseInfo, true);
					}
				} catch (Exception e) {
					CreateUtils.trace(this, "initData() parser error " + responseInfo.result);
					// The success callback runs inside the try, so an exception it throws is also
					// reported here as a service error.
					if (callBack != null) callBack.onComicClubSigninApiServiceError();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				CreateUtils.trace(this, "initData() request fail " + s);
				if (callBack != null) callBack.onComicClubSigninApiNetworkError();
			}
		});
		return handler;
	}

	public interface ComicClubSigninApiCallBack {
		void onComicClubSigninApiSucceed(ComicClubSignin.ComicClubSigninData data);

		void onComicClubSigninApiServiceError();

		void onComicClubSigninApiNetworkError();
	}
}
