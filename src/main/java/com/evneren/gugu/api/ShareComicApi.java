/*
 * Asks the comic_share endpoint for the alerts tied to a comic and passes them to an
 * IShareComicApiCallback. shareComic sends comic_id and a fixed version of "1" through the
 * inherited _callApi, both as GET query parameters and as a JSON copy. When a response arrives, it
 * closes the progress dialog and parses the body into JMCommonData. It then either delivers the
 * alert list or hands the response to parseError.
 */
package com.evneren.gugu.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

import java.lang.reflect.Type;
import java.util.List;

public class ShareComicApi extends API{
	public static String COMIC_SHARE = "?m=Api&c=Comic&a=comic_share";
	
	public ShareComicApi(Context ctx) {
		super(ctx);
	}
	
	public HttpHandler shareComic(String comic_id, final IShareComicApiCallback callBack) {
		
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("comic_id", comic_id);
		requestParams.addQueryStringParameter("version", "1");
		
		JsonObject postData = new JsonObject();
		postData.addProperty("comic_id", comic_id);
		postData.addProperty("version", "1");
		
		HttpHandler httpHandler =  _callApi(HttpRequest.HttpMethod.GET, requestParams, constructApi(COMIC_SHARE), postData, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.tracerr(ShareComicApi.this, "shareComic() request success " + response.result);
				// The dialog is stopped before parsing, so it closes whatever the status is. The
				// cast needs the stored context to be an Activity and throws otherwise.
				TPUtil.stopProgressDialog((Activity) _ctx);
				Type type = new TypeToken<JMCommonData>(){}.getType();
				JMCommonData list_data = (JMCommonData) JSONHelper.getObject(response.result, type);
				if(list_data != null && list_data.getStatus().equals(HTTP_STATUS_OK)){
					// If the status is OK but there is no data or no alerts, nothing runs: neither
					// the callback nor parseError.
					if(list_data.getData() != null && list_data.getData().getAlerts() != null){
						
						if(callBack != null)
							callBack.onShareAlerts(list_data.getData().getAlerts());
					
					}
				}else{
					parseError(response, Boolean.TRUE);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				// A transport failure is only traced, because the callback has no failure method
				// to receive it.
				CreateUtils.trace(ShareComicApi.this, "shareComic() request fail " + msg);
			}
		});
		
		return httpHandler;
	}
	
	/**
	 * ShareComicApi's callback
	 */
	public interface IShareComicApiCallback {
		public void onShareAlerts(List<Alerts> _msgList);
	}
}
