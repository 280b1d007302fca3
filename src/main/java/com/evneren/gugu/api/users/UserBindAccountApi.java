/*
 * Wraps two POST calls that link and unlink a third-party account, passing results back through a
 * caller's RequestCallBack. Neither method reads the response body: any HTTP-level success is
 * handed to the callback as is, and the caller interprets it. Only the unbind call shows a
 * progress dialog, opening it on start and closing it on either outcome. The bind call closes the
 * progress dialog on success without opening one itself.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.TPUtil;

/**
 * 第三方账号绑定
 */
public class UserBindAccountApi extends BaseApi {

	public static String BIND_ACCOUNT = "?m=Api&c=User&a=bind_account";
	public static String UNBIND_ACCOUNT = "?m=Api&c=User&a=unbind_account";

	public UserBindAccountApi(Context ctx) {
		super(ctx);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Sends name, username, both tokens and version 1 in the body, and mirrors them into queryData
	 * for _callApi.
	 */
	public HttpHandler BindAccount(String name, String username, String session_token, String user_token, final RequestCallBack<String> callBack) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("username", username);
		params.addBodyParameter("session_token", session_token);
		params.addBodyParameter("user_token", user_token);
		params.addBodyParameter("version", "1");

		JsonObject queryData = new JsonObject();
		queryData.addProperty("name", name);
		queryData.addProperty("username", username);
		queryData.addProperty("session_token", session_token);
		queryData.addProperty("user_token", user_token);
		queryData.addProperty("version", "1");

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(BIND_ACCOUNT), queryData, new RequestCallBack<String>() {

			// 网络错误
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "BindAccount() request fail " + msg);
				if (callBack != null) {
					callBack.onFailure(exception, msg);
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "BindAccount() request success " + response.result);

				TPUtil.stopProgressDialog();
				if (callBack != null) {
					callBack.onSuccess(response);
				} else {
					// With no caller callback, this re-enters the onFailure above with a null
					// exception, and that call then only traces the message.
					onFailure(null, _ctx.getString(R.string.api_failure));

				}

			}
		});

		return httpHandler;
	}

	/**
	 * Sends only name and username, with no version parameter, unlike binding. The ctx argument
	 * supplies the dialog's context and text, while _ctx is still used for the fallback failure
	 * message.
	 */
	public HttpHandler UnBindAccount(final Context ctx, String name, String username, final RequestCallBack<String> callBack) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("username", username);

		JsonObject queryData = new JsonObject();
		queryData.addProperty("name", name);
		queryData.addProperty("username", username);

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(UNBIND_ACCOUNT), queryData, new RequestCallBack<String>() {

			// 网络错误
			@Override
			public void onFailure(HttpException exception, String msg) {

				TPUtil.stopProgressDialog();
				CreateUtils.trace(this, "BindAccount() request fail " + msg);
				if (callBack != null) {
					callBack.onFailure(exception, msg);
				}

			}

			@Override
			public void onStart() {

				// Opens a non-cancelable processing dialog, which both onSuccess and onFailure
				// close.
				TPUtil.startProgressDialog(ctx.getString(R.string.processing), ctx, false);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				TPUtil.stopProgressDialog();

				CreateUtils.trace(this, "BindAccount() request success " + response.result);
				if (callBack != null) {
					callBack.onSuccess(response);
				} else {
					// Same fallback as binding: a null-exception onFailure, which closes the
					// dialog again and only traces because callBack is null.
					onFailure(null, _ctx.getString(R.string.api_failure));
				}

			}
		});

		return httpHandler;
	}

}
