/*
 * Fetches a single news item by id with POST and delivers it as a comics object through a callback
 * that also receives its like state. getNewsInfo sends the id under the news_id key, both as a
 * body parameter and as JSON, to _callApi. The success handler parses the response into
 * JMComicsData.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMComicsData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ComicGetNewsInfoApi extends BaseApi {

	/** 获取新闻内容 */
	public static String GETNEWSINFO = "?m=Api&c=App&a=getNewsInfo";

	private Map<String, String> mParam = new HashMap<String, String>();

	public ComicGetNewsInfoApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler getNewsInfo(String comic_id,
			final ComicGetNewsInfoCallback callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("news_id", comic_id);
		JsonObject postData = new JsonObject();
		postData.addProperty("news_id", comic_id);
		HttpHandler httpHandler = _callApi(HttpMethod.POST, params, API.constructApi(GETNEWSINFO), postData,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// A transport failure is only traced, and since the callback interface has
						// no failure method, the caller is not told.
						CreateUtils.trace(this, "getNewsInfo() request fail ");
					}

					@Override
					public void onStart() {
						
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "getNewsInfo() request success "+ response.result);
						JMComicsData list_data = JSONHelper.getObject(response.result, JMComicsData.class);
						if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
							if (callBack != null) {
							// onHasLike runs first, with has_like made a string by concatenation,
							// and then the full record goes to onGetNewsInfoComicData. There is no
							// try block, so an exception from getData() escapes this handler.
							callBack.onHasLike(""+list_data.getData().getHas_like());
							callBack.onGetNewsInfoComicData(list_data.getData());
							}
						} else {
							// A null parse result or a non-OK status goes to parseError, and
							// neither callback method runs.
							parseError(response, false);
						}
					}

				});
		return httpHandler;
	}

	public interface ComicGetNewsInfoCallback {
		public void onGetNewsInfoComicData(comics comicData);
		public void onHasLike(String is_like);
	}

}
