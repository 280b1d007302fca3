/*
 * Fetches one page of news items for a position ID from the pos_news endpoint and hands the parsed
 * JSON to an IPosNewsApiCallback. getPosNews puts the same three values into POST body parameters
 * and into a JSON object, and passes both, with the endpoint path, to the inherited _callApi. The
 * anonymous RequestCallBack then handles the result: a parsed body goes to onPosNewsSuccess, and
 * an exception while handling it goes to onPosNewsFailure. A transport failure goes to
 * onPosNewsFailure, or to _failed when there is no callback.
 */
package com.evneren.gugu.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;

public class PosNewsApi extends API {

	/**
	 * This is a public static field and it is not final, so assigning it changes the address used
	 * by every later request.
	 */
	public static String POS_NEWS = "?m=Api&c=Comic&a=pos_news";
	
	public PosNewsApi(Context ctx) {
		super(ctx);
	}
	
	/**
	 * interface pos_news
	 * @param pos_id 位置ID
	 * @param page page number
	 * @param pagesize page size
	 * @param callBack successful or network error
	 */
	public HttpHandler getPosNews(String pos_id, String page, String pagesize, final IPosNewsApiCallback callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pos_id", pos_id);
		params.addBodyParameter("page", page);
		params.addBodyParameter("pagesize", pagesize);
		
		JsonObject postData = new JsonObject();
		postData.addProperty("pos_id", pos_id);
		postData.addProperty("page", page);
		postData.addProperty("pagesize", pagesize);
		
		HttpHandler httpHandler =  _callApi(HttpRequest.HttpMethod.POST, params, constructApi(POS_NEWS), postData, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "getPosNews() request success " + response.result);
				
				try {
					// parseData returns either the payload or null. A null result counts as a
					// failed parse, so it goes to parseError and the callback is not called.
					JsonElement newData = parseData(response, Boolean.FALSE);
					if(newData != null) {
						callBack.onPosNewsSuccess(newData);
					} else {
						CreateUtils.trace(this, "getPosNews() request error nothing parsed.");
						parseError(response, Boolean.FALSE);
					}
				} catch (Exception e) {
					// errors while handling the response are reported as a failure
					CreateUtils.trace(this, "getPosNews() request error " + e);
					if(callBack != null) {
						callBack.onPosNewsFailure(new HttpException(e), e.getMessage());
					}
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				if(callBack != null) {
					callBack.onPosNewsFailure(exception, msg);
				} else {
					// With no callback, the message is the api_failure string resource, a space,
					// and the exception code; for example, code 404 gives "<api_failure text>
					// 404".
					_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), Boolean.FALSE);
				}
			}
		});
		
		return httpHandler;
	}
	
	public interface IPosNewsApiCallback {
		public void onPosNewsSuccess(JsonElement data);
		public void onPosNewsFailure(HttpException exception, String msg);
	}

	
}
