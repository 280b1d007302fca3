/*
 * Fetches the user's luck draw information and passes it to a listener as a LuckData. luck sends
 * the user id both as GET parameters and as JSON data. The callback then parses the reply with
 * parseData: non-null data is converted with Gson and delivered as a success, and null data
 * becomes a service error carrying what parseError finds. A transport failure goes to the network
 * error callback and then to _failed. destroy releases both the listener and the Gson.
 */
package com.evneren.gugu.api.game;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.lottery.data.LuckData;
import com.evneren.gugu.utils.Settings;

import java.util.HashMap;

public class LotteryLuckApi extends BaseApi {
	public static String USER_LUCK = "?m=Api&c=User&a=user_luck";

	public interface ILotteryLuckApiCallback {
		public void onLotteryLuckSuccess(LuckData data);

		public void onLotteryLuckNetworkError(HttpException e, String errorMsg);

		public void onLotteryLuckServiceError(JMErrorData errorData);
	}

	private ILotteryLuckApiCallback _delegate;
	/**
	 * destroy nulls this. If a listener is set again afterwards, fromJson fails and the catch
	 * below turns that into a success with null data.
	 */
	private Gson _gson = new Gson();

	public LotteryLuckApi(Context ctx, ILotteryLuckApiCallback delegate) {
		super(ctx);
		_delegate = delegate;
	}

	public ILotteryLuckApiCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(ILotteryLuckApiCallback delegate) {
		this._delegate = delegate;
	}

	@Override
	public void destroy() {
		super.destroy();
		_delegate = null;
		_gson = null;
	}

	/**
	 * 请求幸运抽签的信息
	 */
	public HttpHandler luck() {
		HashMap<String, String> param = new HashMap<String, String>();
		// Taken from Settings each time luck is called.
		param.put("user_id", Settings.getUserId());

		// The same map supplies both the query parameters and the JSON data.
		HttpHandler handle = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(USER_LUCK), getJsonData(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errMsg) {
						if (_delegate != null) {

							_delegate.onLotteryLuckNetworkError(exception, errMsg);
						}
						// Reported even with no listener, and only after the listener call.
						_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						CreateUtils.trace(LotteryLuckApi.this, "luck() request success " + response.result);
						try {

							JsonElement result = parseData(response, false);

							if (result != null) {
								// Without a listener, nothing is converted or reported.
								if (_delegate != null) {
									LuckData data;
									try {
										data = _gson.fromJson(result, LuckData.class);
									} catch (Exception e) {
										// Unlike the destiny request, a failed conversion still
										// reports success, with null data, so implementers must
										// accept null.
										data = null;
									}
									_delegate.onLotteryLuckSuccess(data);

								}
							} else {
								CreateUtils.trace(LotteryLuckApi.this, "luck() request error nothing parsed.");
								JMErrorData errorData = parseError(response, false);
								if (_delegate != null) {
									_delegate.onLotteryLuckServiceError(errorData);
								}
							}
						} catch (Exception e) {
							// An exception from the success call above ends up here and is only
							// traced.
							CreateUtils.trace(LotteryLuckApi.this, "luck() parser error ");
						}

					}
				});

		return handle;
	}

}
