/*
 * Issues the card-game draw request and forwards the outcome to an ILotteryApiCallback held in
 * _delegate. drawCard sends a GET with no parameters and no JSON data. When parseData returns a
 * non-null element it goes to onLotterySuccess. A null result is turned into JMErrorData by
 * parseError and goes to onLotteryServiceError. Transport failures go to onLotteryNetworkError and
 * then to _failed. destroy clears the delegate, so replies that arrive later notify no one.
 */
package com.evneren.gugu.common.api.game;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.json2model.JMErrorData;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class LotteryApi extends API {

	/**
	 * May be null, and every callback site checks it. It is read when the reply arrives, so
	 * setDelegate takes effect even for a request already sent.
	 */
	private ILotteryApiCallback _delegate;
	
	public static String CARD_GAME_DRAW = "?m=Api&c=User&a=card_game_draw";     /*卡牌抽奖*/
			
	public LotteryApi(Context ctx, ILotteryApiCallback delegate) {
		super(ctx);
		_delegate = delegate;
	}
	
	public ILotteryApiCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(ILotteryApiCallback d) {
		this._delegate = d;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		_delegate = null;
	}

	public HttpHandler drawCard() {
		// The request carries no parameters of its own: _callApi gets an empty RequestParams and
		// null JSON.
		RequestParams params = new RequestParams();
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, Request.constructApi(CARD_GAME_DRAW),
	               null, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(LotteryApi.this, "drawCard() request success " + response.result);
				// Set just before onLotteryServiceError, so an exception thrown from it is not
				// also reported as a network error.
				boolean notified = false;
				try {
					JsonElement de = parseData(response, false);
					if (de != null) {
						if (_delegate != null) {
							// Exceptions from onLotterySuccess are printed here, so they never
							// reach the network-error path below.
							try {
								_delegate.onLotterySuccess(de);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						CreateUtils.trace(LotteryApi.this, "drawCard() request error nothing parsed.");
						JMErrorData errorData = parseError(response, false) ;
						if (_delegate != null) {
							notified = true;
							_delegate.onLotteryServiceError(errorData);
						}
					}
				} catch (Exception joe) {
					// Parse failures are passed to onLotteryNetworkError. Exceptions from
					// onLotteryServiceError are only traced; the delegate gets no further call.
					CreateUtils.trace(LotteryApi.this, "drawCard() onSuccess parser error ");
					if (!notified && _delegate != null) {
						_delegate.onLotteryNetworkError(new HttpException(joe), joe.getMessage());
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (_delegate != null) {
					_delegate.onLotteryNetworkError(error, msg);
				}
				// Runs after the delegate call. The message is R.string.api_failure, a space and
				// the exception code, for example "<text> 404" for code 404.
				_failed(_ctx.getString(R.string.api_failure) + " " + error.getExceptionCode(), false);
			}
			
		});
		return httpHandler;
	}
		
	/**
	 * One method per outcome: parsed data, a transport or parse failure, or a reply that parseData
	 * rejected.
	 */
	public interface ILotteryApiCallback {
		void onLotterySuccess(JsonElement o);
		void onLotteryNetworkError(HttpException error, String msg);
		void onLotteryServiceError(JMErrorData errorData);
	}
	
}
