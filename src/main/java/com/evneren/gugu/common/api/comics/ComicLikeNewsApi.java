/*
 * Sends a like for a news item and reports success and its first alert to the caller. likeNews
 * posts news_id as a body parameter and as JSON through _callApi. The reply is parsed into
 * JMCommonData, and a parse failure and a non-ok status are both folded into null so that one
 * check sends them to parseError. Request failures are only traced.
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
public class ComicLikeNewsApi extends BaseApi {
	private Map<String, String> mParam = new HashMap<String, String>();
	public static String LIKE_NEWS = "?m=Api&c=App&a=like_news";
    public ComicLikeNewsApi(Context ctx) {
		super(ctx);
	}
    public interface ComicLikeNewsCallback {
        public void onNewsLikeSuccess();
        public void onNewsLikeAlerts(Alerts Alerts);
    }
	public HttpHandler likeNews(String news_id,final ComicLikeNewsCallback callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("news_id", news_id);
		JsonObject postData = new JsonObject();
		postData.addProperty("news_id", news_id);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params,API.constructApi(LIKE_NEWS),postData,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// Passes the anonymous callback, not the API object, as the trace's first
						// argument, unlike the comic like call.
						CreateUtils.trace(this, "likeNews() request fail ");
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
						CreateUtils.trace(this, "likeNews() request success "+response.result);
						// A reply that cannot be parsed is handled as an error; exceptions from
						// the caller's callbacks are not caught here.
						JMCommonData list_data;
						try {
							list_data = JSONHelper.fromJson(response.result,JMCommonData.class);
							// A non-ok status is turned into null so it shares the error path with
							// a parse failure.
							if (list_data != null && !list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
								list_data = null;
							}
						} catch (Exception e) {
							CreateUtils.trace(this, "likeNews() parse fail " + e);
							list_data = null;
						}
						if (list_data == null) {
							parseError(response, Boolean.FALSE);
							return;
						}
						// An ok reply without data ends with no callback at all, not even
						// onNewsLikeSuccess.
						if (list_data.getData() == null) {
							return;
						} else{
							// With a null callBack the reply is accepted but nothing is reported.
							if(callBack!=null){
								callBack.onNewsLikeSuccess();
								if(list_data.getData().getAlerts() != null && !list_data.getData().getAlerts().isEmpty()){
									// Only the first alert is passed on. An empty list sends
									// no alert.
									Alerts alerts = list_data.getData().getAlerts().get(0);
									if (alerts != null) {
										callBack.onNewsLikeAlerts(alerts);
									}
								}
							}
						}
					}
				});
		return httpHandler;
	}
}
