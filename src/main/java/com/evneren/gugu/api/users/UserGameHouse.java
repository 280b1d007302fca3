/*
 * Issues a GET for the game_house task action with no parameters, built through getRequestParam,
 * getJsonData and constructApi from an empty map. Every callback method is empty, so the response
 * is discarded. The caller gets only the HttpHandler, for example to cancel the request.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;

import java.util.HashMap;

/**
 * 游戏屋
 */
public class UserGameHouse extends BaseApi {

	/**
	 * Despite its name, this holds the game_house action path.
	 */
	public static String USER_PROFILE = "?m=Api&c=Task&a=game_house";

	public UserGameHouse(Context ctx) {
		super(ctx);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	public HttpHandler getGameHouse() {
		HashMap<String, String> mParam = new HashMap<String, String>();
		HttpHandler httpHandler = this._callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(USER_PROFILE), getJsonData(mParam), new RequestCallBack<String>() {

			// 网络错误
			@Override
			public void onFailure(HttpException exception, String msg) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

			}
		});

		return httpHandler;
	}

}
