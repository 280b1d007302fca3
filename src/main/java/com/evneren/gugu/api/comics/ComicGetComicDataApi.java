/*
 * Fetches one comic's detail record by id with a POST request and hands the parsed comics object
 * to a callback. getComicData builds the request and passes it to the inherited _callApi. The
 * anonymous RequestCallBack then routes the result: transport failures go to _failed and
 * onGetComicFailure, and responses are parsed into JMComicsData and either delivered or passed to
 * parseError.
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
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMComicsData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ComicGetComicDataApi extends BaseApi {

	/** 漫画内容页数据 */
	public static String COMIC_INFO = "?m=Api&c=Comic&a=comic_info";
	private Map<String, String> mParam = new HashMap<String, String>();

	public ComicGetComicDataApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler getComicData(String comic_id,
			final ComicGetComicDataCallback callBack) {
		RequestParams params = new RequestParams();
		// The same id goes into the form body and into the JSON object, and _callApi receives
		// both.
		params.addBodyParameter("id", comic_id);
		JsonObject postData = new JsonObject();
		postData.addProperty("id", comic_id);
		HttpHandler httpHandler = _callApi(HttpMethod.POST, params, API.constructApi(COMIC_INFO), postData, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// The message passed to _failed is the api_failure string plus the
						// exception code, while the callback receives only the library's msg.
						_failed(_ctx.getString(R.string.api_failure) + " "
								+ exception.getExceptionCode(), false);
						CreateUtils.trace(ComicGetComicDataApi.this,
								"getComicData() request fail");
						if (callBack != null) {
							callBack.onGetComicFailure(msg);
						}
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
						CreateUtils.trace(ComicGetComicDataApi.this,
								"getComicData() request success "
										+ response.result);
						try {
							JMComicsData comicData = JSONHelper.getObject(response.result,
									JMComicsData.class);
							// Delivery needs a parsed object and a status equal to
							// API.HTTP_STATUS_OK; a null parse result or any other status goes to
							// parseError with no callback.
							if (comicData != null && comicData.getStatus().equals(API.HTTP_STATUS_OK)) {
								if (callBack != null) {
									callBack.onGetComicComicData(comicData.getData());
								}
							} else {
								parseError(response, false);
							}
						} catch (Exception e) {
							// Exceptions from parsing or from getStatus also end in parseError, so
							// onGetComicFailure fires only for transport failures.
							parseError(response, false);
						}
					}
				});
		return httpHandler;
	}

	public interface ComicGetComicDataCallback {
		public void onGetComicComicData(comics comicData);

		public void onGetComicFailure(String msg);
	}

}
