/*
 * Loads the featured comics and news lists together with a GET request that carries version=1, and
 * hands both lists to a callback. getComicsByFeatured fills the mParam field and converts it to
 * request params and JSON for _callApi. The success handler parses JMCommonData and pulls the
 * comics and news lists from its data.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.news;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicGetTypeByFeaturedApi extends BaseApi {

	/** 获取精选漫画与新闻列表 */
	public static String FEATURED_NEWS = "?m=Api&c=App&a=featured_news";
	private Map<String, String> mParam = new HashMap<String, String>();

	public ComicGetTypeByFeaturedApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler getComicsByFeatured(
			final ComicGetComicsByFeaturedCallback callBack) {
		// mParam is an instance field, so each call writes the version entry into the same map,
		// and a repeat call overwrites it with the same value.
		mParam.put("version", "1");
		HttpHandler httpHandler = _callApi(
				HttpMethod.GET,
				getRequestParam(mParam, HttpMethod.GET),
				API.constructApi(FEATURED_NEWS),
				getJsonData(mParam),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(this,
								"getComicsByFeatured() request fail " + msg);
						// The raw library message is passed to _failed and then to the callback,
						// with no api_failure prefix or exception code.
						_failed(msg, false);
						if (callBack != null) {
							callBack.onGetComicsByFeaturedFailure(msg);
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
						CreateUtils.trace(this, "getComicsByFeatured() request success "
								+ response.result);
						JMCommonData jsonData = JSONHelper.getObject(
								response.result, JMCommonData.class);
						// A null data object is treated like a bad status and goes to parseError.
						if (jsonData != null
								&& jsonData.getStatus().equals(
										API.HTTP_STATUS_OK)
								&& jsonData.getData() != null) {
							List<comics> _listComics = jsonData.getData()
									.getComics();
							List<news> _listComicsNews = jsonData.getData()
									.getNews();
							// The callback fires when either list has items, so one argument may
							// still be null or empty. When both are null or empty, nothing is
							// reported, neither success nor failure.
							if (((_listComics != null && _listComics.size() > 0) || (_listComicsNews != null && _listComicsNews
									.size() > 0))
									&& callBack != null) {
								callBack.onComicsAndNews(_listComics,
										_listComicsNews);
							}
						} else {
							parseError(response, false);
						}
					}
				});
		return httpHandler;
	}

	public interface ComicGetComicsByFeaturedCallback {
		public void onComicsAndNews(List<comics> _listComics,
				List<news> _listComicsNews);

		public void onGetComicsByFeaturedFailure(String msg);
	}

}
