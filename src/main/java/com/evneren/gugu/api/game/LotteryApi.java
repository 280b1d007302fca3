/*
 * Requests a card draw from the game server and passes the outcome to a listener. drawCard sends a
 * GET with no parameters through the inherited _callApi. Its anonymous callback routes the reply
 * three ways: data from parseData goes to onLotterySuccess, an empty parse goes to
 * onLotteryServiceError with what parseError extracts, and a transport failure goes to
 * onLotteryNetworkError and then to the shared _failed report. The listener lives in _delegate,
 * which destroy clears, so listener calls for later replies are skipped.
 */
package com.evneren.gugu.api.game;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMErrorData;

public class LotteryApi extends BaseApi
{
	public static String CARD_GAME_DRAW = "?m=Api&c=User&a=card_game_draw";
	
	
	public interface ILotteryApiCallback
	{
		public void onLotterySuccess(JsonElement data);
		public void onLotteryNetworkError(HttpException e, String errorMsg);
		public void onLotteryServiceError(JMErrorData errorData);
		
	}
	
	/**
	 * This is null after destroy, or when null was passed in; every use below checks it first.
	 */
	private ILotteryApiCallback _delegate;
	
	public LotteryApi(Context ctx, ILotteryApiCallback delegate) {
		super(ctx);
		_delegate = delegate;
	}
	public ILotteryApiCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(ILotteryApiCallback delegate) {
		this._delegate = delegate;
	}
	@Override
	public void destroy()
	{
		super.destroy();
		_delegate = null;
	}
	
	/**
	 * 开始抽卡
	 */
	public HttpHandler drawCard()
	{
		RequestParams params = new RequestParams();
		
		// Returns the handler so the caller can keep or cancel the request.
		HttpHandler handle = _callApi(HttpRequest.HttpMethod.GET, params, constructApi(CARD_GAME_DRAW), null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String errMsg) {
						if(_delegate != null)
						{
							_delegate.onLotteryNetworkError(exception, errMsg);
						}
						// Runs even when no listener is set, so the generic failure message with
						// the exception code is still reported.
						_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
					}

					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						
						CreateUtils.trace(LotteryApi.this, "drawCard() request success " + response.result);
						try
						{
	
							JsonElement result = parseData(response, false);
							
							if(result != null)
							{
								if(_delegate != null)
								{
									// Exceptions thrown by the listener are printed here, so the
									// outer catch does not mistake them for a parse error.
									try{
									_delegate.onLotterySuccess(result);
									} catch(Exception e){e.printStackTrace();}
								}
							}
							else
							{
								CreateUtils.trace(LotteryApi.this, "drawCard() request error nothing parsed.");
								JMErrorData errorData = parseError(response, false);
								if(_delegate != null)
								{
									_delegate.onLotteryServiceError(errorData);
								}
							}
						}
						catch (Exception e)
						{
							// A failure in parseData, in parseError or in the service error
							// callback lands here and is only traced; the listener hears nothing.
							CreateUtils.trace(LotteryApi.this, "drawCard() onSuccess parser error ");
						}

					}
				});

		return handle;
	}
}
