/*
 * Requests the destiny result for the current user and converts it to DestinyData for an
 * ILotteryDestinyApiCallback held in _delegate. destiny sends a GET with the user id from
 * SettingsManagement as both the request parameter and the JSON data. A reply that parseData
 * accepts is converted and passed to onLotteryDestinySuccess. A rejected reply goes through
 * parseError to onLotteryDestinyServiceError. Transport failures go to
 * onLotteryDestinyNetworkError and then to _failed. destroy clears the delegate, so later replies
 * are dropped.
 */
package com.evneren.gugu.common.api.game;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.json2model.JMErrorData;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.module.lottery.data.DestinyData;

import java.util.HashMap;

public class LotteryDestinyApi extends API {

	/**
	 * May be null, and each callback site checks it before use. It is read when the reply arrives.
	 */
	private ILotteryDestinyApiCallback _delegate;

	/**
	 * Public and not final, so other code can reassign it before destiny() builds the endpoint.
	 */
	public static String DESTINY = "?m=Api&c=User&a=user_destine";

	public LotteryDestinyApi(Context ctx, ILotteryDestinyApiCallback delegate) {
		super(ctx);
		_delegate = delegate;
	}

	public ILotteryDestinyApiCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(ILotteryDestinyApiCallback d) {
		this._delegate = d;
	}

	@Override
	public void destroy() {
		super.destroy();
		_delegate = null;
	}

	public HttpHandler destiny() {
		HashMap<String, String> param = new HashMap<String, String>();
		// The id is read at call time, so the user logged in when destiny() runs is the one sent.
		param.put("user_id", SettingsManagement.getUserId());
		HttpHandler httpHandler = _callApi(
				HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				Request.constructApi(DESTINY),
				getJsonData(param),
				new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(LotteryDestinyApi.this, "destiny() request success " + response.result);
				try {
					JsonElement de = parseData(response, false);
					if (de != null) {
						// With no delegate, the reply is not converted at all.
						if (_delegate != null) {
							// If conversion to DestinyData fails, the error is printed and the
							// delegate gets a service error.
							DestinyData d;
							try {
								d = JSONHelper.fromJson(de, DestinyData.class);
							} catch (Exception e) {
								e.printStackTrace();
								// Null is passed because a conversion failure has no JMErrorData,
								// so implementers must accept a null argument.
								_delegate.onLotteryDestinyServiceError(null);
								return;
							}
							_delegate.onLotteryDestinySuccess(d);
						}
					} else {
						CreateUtils.trace(LotteryDestinyApi.this, "destiny() request error nothing parsed.");
						JMErrorData errorData = parseError(response, false) ;
						if (_delegate != null) {
							_delegate.onLotteryDestinyServiceError(errorData);
						}
					}
				} catch (Exception joe) {
					// Exceptions from the delegate's callbacks are only traced.
					CreateUtils.trace(LotteryDestinyApi.this, "drawCard() onSuccess parser error ");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (_delegate != null) {
					// The delegate is told first. _failed then gets R.string.api_failure, a space
					// and the HttpException code.
					_delegate.onLotteryDestinyNetworkError(error, msg);
				}
				_failed(_ctx.getString(R.string.api_failure) + " " + error.getExceptionCode(), false);
			}
			
		});
		return httpHandler;
	}
		
	/**
	 * One method per outcome: converted data, a transport failure, or a reply that parseData
	 * rejected (with its parsed error data, or null when conversion failed).
	 */
	public interface ILotteryDestinyApiCallback {
		void onLotteryDestinySuccess(DestinyData d);
		void onLotteryDestinyNetworkError(HttpException error, String msg);
		void onLotteryDestinyServiceError(JMErrorData errorData);
	}

}
