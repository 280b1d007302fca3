/*
 * Fetches the current user's destiny reading and turns it into a DestinyData for a listener.
 * destiny puts the user id into one map, which feeds both the GET parameters and the JSON data
 * given to _callApi. On success the reply goes through parseData. Non-null data is converted with
 * the instance's Gson and passed to onLotteryDestinySuccess, while a null parse becomes
 * onLotteryDestinyServiceError with the parsed error. Network failures reach
 * onLotteryDestinyNetworkError and then the shared _failed report, and destroy clears both the
 * listener and the Gson.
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
import com.evneren.gugu.lottery.data.DestinyData;
import com.evneren.gugu.utils.Settings;

import java.util.HashMap;

public class LotteryDestinyApi extends BaseApi
{
	public static String DESTINY = "?m=Api&c=User&a=user_destine";
	
	
	
	public interface ILotteryDestinyApiCallback
	{
		public void onLotteryDestinySuccess(DestinyData data);
		public void onLotteryDestinyNetworkError(HttpException e, String errorMsg);
		public void onLotteryDestinyServiceError(JMErrorData errorData);
	}
	
	private ILotteryDestinyApiCallback _delegate;
	/**
	 * Created once per instance and reused for every response until destroy nulls it.
	 */
	private Gson _gson;
	
	public LotteryDestinyApi(Context ctx, ILotteryDestinyApiCallback delegate) {
		super(ctx);
		_delegate = delegate;
		_gson = new Gson();
	}
	
	public ILotteryDestinyApiCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(ILotteryDestinyApiCallback delegate) {
		this._delegate = delegate;
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		_delegate = null;
		// _gson is only read behind the _delegate null check, so a response after destroy never
		// reaches it. If setDelegate is called after destroy, fromJson throws and the inner catch
		// reports it to that delegate as a service error.
		_gson = null;
	}
	
	/**
	 * 请求占卜结果
	 */
	public HttpHandler destiny()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		// Read from Settings on each call, so every request carries the id current at that moment.
		param.put("user_id", Settings.getUserId());
		
		
		HttpHandler handle = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(DESTINY), getJsonData(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errMsg) 
					{
						if(_delegate != null)
						{
							
							_delegate.onLotteryDestinyNetworkError(exception, errMsg);
						}
						// Runs after the listener is told, and also when no listener is set.
						_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
					}
					@Override
					public void onStart() {
						
					}					
					@Override
					public void onLoading(long total, long current,	boolean isUploading) {
						
					}					
					@Override
					public void onSuccess(ResponseInfo<String> response) 
					{
						
						CreateUtils.trace(LotteryDestinyApi.this, "destiny() request success " + response.result);
						try
						{
	
							JsonElement result = parseData(response, false);
							
							if(result != null)
							{
								// With no listener, the parsed data is not converted at all.
								if(_delegate != null)
								{
									DestinyData data;
									try
									{
										// If the conversion throws, the exception is printed and
										// the delegate gets a service error.
										data = _gson.fromJson(result, DestinyData.class);
									}
									catch(Exception e)
									{
										e.printStackTrace();
										// errorData is null on this path, so implementers of the
										// service error callback must accept null.
										_delegate.onLotteryDestinyServiceError(null);
										return;
									}
									// This call sits outside the conversion try, so a listener
									// exception goes to the outer catch and is only traced.
									_delegate.onLotteryDestinySuccess(data);
									
								}
							}
							else
							{
								CreateUtils.trace(LotteryDestinyApi.this, "destiny() request error nothing parsed.");
								JMErrorData errorData = parseError(response, false);
								if(_delegate != null)
								{
									_delegate.onLotteryDestinyServiceError(errorData);
								}
							}
						}
						catch (Exception e)
						{
							// Errors from parseData, from parseError or from a listener end here,
							// and nothing further is reported.
							CreateUtils.trace(LotteryDestinyApi.this, "drawCard() onSuccess parser error ");
						}

					}
				});

		return handle;
	}
	
	
}
