/*
 * Sends a like for a comic and reports success and the first returned alert to the caller. Like
 * posts comic_id and version=1 both as body parameters and as JSON through _callApi. On reply the
 * text is parsed into JMCommonData. A null result or a non-ok status goes to parseError, while an
 * ok status counts as success whether or not data is present. Request failures are only traced.
 */
package com.evneren.gugu.common.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 赞api
 */
public class ComicLikeApi extends BaseApi {
	private Map<String, String> mParam = new HashMap<String, String>();
	public static String LIKE = "?m=Api&c=Comic&a=like";
    public ComicLikeApi(Context ctx) {
		super(ctx);
	}
    public interface ComicLikeCallback {
        public void onLikeSuccess();
        public void onComicLikeAlerts(Alerts Alerts);
    }
	/**
	 * Returns the handler from _callApi; callBack may be null, in which case an accepted like is
	 * reported to no one.
	 */
	public HttpHandler Like(String comic_id,final ComicLikeCallback callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comic_id", comic_id);
		params.addBodyParameter("version", "1");
		JsonObject postData = new JsonObject();
		postData.addProperty("comic_id", comic_id);
		postData.addProperty("version", "1");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params,API.constructApi(LIKE),postData,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(ComicLikeApi.this, "like() request fail ");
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
						CreateUtils.trace(ComicLikeApi.this, "like() request success "+response.result);
						// Everything in the success path, including the caller's callbacks, runs
						// inside this try, and any exception it throws is dropped without a trace.
						try {
	                        JMCommonData list_data = JSONHelper.fromJson(response.result,JMCommonData.class);
	                        if (list_data == null || !list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
	                            parseError(response, Boolean.FALSE);
	                            return;
	                        }
	                        // A null data block still reports success, unlike the news like call,
	                        // which returns quietly in that case.
	                        if (list_data.getData() == null) {
	                            if (callBack != null) {
	                                callBack.onLikeSuccess();
	                            }
	                        } else{
	                        	if(callBack!=null){
	                        		callBack.onLikeSuccess();
	                        		// Only the first alert is sent, after onLikeSuccess; with an
	                        		// empty list get(0) throws and the catch below ends the
	                        		// handler silently.
	                        		if(list_data.getData().getAlerts() != null){
	                        			Alerts alerts = list_data.getData().getAlerts().get(0);
	                        			if (alerts != null) {
											callBack.onComicLikeAlerts(alerts);
										}
	                        		}
	                        	}
	                        }
						} catch (Exception e) {
						}
					}
		});
		return httpHandler;
	}
}
