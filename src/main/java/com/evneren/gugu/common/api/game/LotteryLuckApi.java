/*
 * Requests the current user's luck data and delivers it to an ILotteryLuckApiCallback held in
 * _delegate. luck sends a GET carrying the user id from SettingsManagement as both the request
 * parameter and the JSON data. A reply accepted by parseData is converted to LuckData and passed
 * to onLotteryLuckSuccess. A rejected reply goes through parseError to onLotteryLuckServiceError.
 * Transport failures go to onLotteryLuckNetworkError, then to _failed with a localized message.
 * destroy clears the delegate, so a reply arriving afterwards is dropped.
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
import com.evneren.gugu.modules.lottery.data.LuckData;

import java.util.HashMap;

public class LotteryLuckApi extends API {

	/**
	 * May be null, and each callback site checks it. It is read when the reply arrives, not when
	 * luck() is called.
	 */
	private ILotteryLuckApiCallback _delegate;

	/**
	 * Public and not final, so other code can reassign it before luck() builds the endpoint.
	 */
	public static String USER_LUCK = "?m=Api&c=User&a=user_luck";

	public LotteryLuckApi(Context ctx, ILotteryLuckApiCallback delegate) {
		super(ctx);
		_delegate = delegate;
	}

	public ILotteryLuckApiCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(ILotteryLuckApiCallback d) {
		this._delegate = d;
	}

	@Override
	public void destroy() {
		super.destroy();
		_delegate = null;
	}

	public HttpHandler luck() {
		HashMap<String, String> param = new HashMap<String, String>();
		// The id is read when luck() runs, so it reflects whoever is logged in at that moment.
		param.put("user_id", SettingsManagement.getUserId());
		HttpHandler httpHandler = _callApi(
				HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				Request.constructApi(USER_LUCK),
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
				CreateUtils.trace(LotteryLuckApi.this, "luck() request success " + response.result);
				try {
					JsonElement de = parseData(response, false);
					// With no delegate, the element is not converted to LuckData.
					if (de != null) {
						if (_delegate != null) {
							// If conversion fails, success is reported with null. Implementers
							// must accept a null LuckData.
							LuckData ld;
							try {
								ld = JSONHelper.fromJson(de, LuckData.class);
							} catch (Exception e) {
								ld = null;
							}
							// If this call throws, the outer catch only traces it.
							_delegate.onLotteryLuckSuccess(ld);
						}
					} else {
						CreateUtils.trace(LotteryLuckApi.this, "luck() request error nothing parsed.");
						// Only replies that parseData rejects reach here. The resulting
						// JMErrorData is passed to the delegate as is.
						JMErrorData errorData = parseError(response, false) ;
						if (_delegate != null) {
							_delegate.onLotteryLuckServiceError(errorData);
						}
					}
				} catch (Exception joe) {
					CreateUtils.trace(LotteryLuckApi.this, "luck() parser error ");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// The delegate hears of the failure before _failed runs. The message is
				// R.string.api_failure, a space and the exception code.
				if (_delegate != null) {
					_delegate.onLotteryLuckNetworkError(error, msg);
				}
				_failed(_ctx.getString(R.string.api_failure) + " " + error.getExceptionCode(), false);
			}
			
		});
		return httpHandler;
	}
		
	/**
	 * Success receives LuckData or null, network errors receive the HttpException and message, and
	 * service errors receive the data from parseError.
	 */
	public interface ILotteryLuckApiCallback {
		void onLotteryLuckSuccess(LuckData d);
		void onLotteryLuckNetworkError(HttpException error, String msg);
		void onLotteryLuckServiceError(JMErrorData errorData);
	}

}
