/*
 * Requests one page of the user's favorite comics with GET and reports start, list data or failure
 * through a three-method callback. GetFavoriteComicsData sends page and pagesize both as query
 * parameters and as JSON properties to _callApi. onStart notifies the caller and onFailure passes
 * on the library message. onSuccess parses the raw body with org.json and maps the comics array
 * with JSONHelper before checking status.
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
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.widget.BottomLoadView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicGetFavoriteComicsDataApi extends BaseApi {

	/** 收藏漫画列表数据 */
	public static String FAVORITE_LIST = "?m=Api&c=Comic&a=favorite_list";
	private Map<String, String> mParam = new HashMap<String, String>();
	/**
	 * This flag is shared by every call on this instance, so once it is set, later empty results
	 * no longer emit the toast_noone trace.
	 */
	private boolean isMsg = false;

	public ComicGetFavoriteComicsDataApi(Context ctx) {
		super(ctx);
	}

	/**
	 * @param load 底部加载视图（未使用）
	 */
	public HttpHandler GetFavoriteComicsData(int page,int pagesize,
			BottomLoadView load, final ComicGetFavoriteComicsDataCallback callBack) {
		RequestParams params = new RequestParams();
		// The numbers are sent as strings, so page 1 and pagesize 10 become "1" and "10" in both
		// the query string and the JSON object.
		params.addQueryStringParameter("page", "" + page);
		params.addQueryStringParameter("pagesize", "" + pagesize);
		JsonObject postData = new JsonObject();
		postData.addProperty("page", "" + page);
		postData.addProperty("pagesize", "" + pagesize);
		HttpHandler httpHandler = _callApi(HttpMethod.GET,params,API.constructApi(FAVORITE_LIST), postData,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// No _failed call is made here, so the failure reaches the caller only
						// through onGetFavoriteFailure.
						CreateUtils.trace(this, "GetFavoriteComicsData() request fail " + msg);
						if (callBack != null) {
							callBack.onGetFavoriteFailure(msg);
						}
					}

					@Override
					public void onStart() {
						if (callBack != null) {
							callBack.onGetFavoriteStart();
						}
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "GetFavoriteComicsData() request success "+ response.result);
						try {
							JSONObject dataJson = new JSONObject(response.result);
							// The list is read from data.comics before status is checked. A
							// response without a "data" object or "comics" field throws
							// JSONException, which is reported through onGetFavoriteFailure.
							List<comics> comic_list = JSONHelper.getList(dataJson.getJSONObject("data").getString("comics"), comics.class);
							// If the status is not OK, the response goes to parseError alone and
							// the list that was already parsed is dropped.
							if (dataJson.get("status").equals(API.HTTP_STATUS_OK)) {
								if (comic_list.size() >= 0) {
									if (callBack != null) {
										callBack.getGetFavoriteData(comic_list);
									}
								} else {
									if (!isMsg) {
										isMsg = true;
										CreateUtils.trace(this, "GetFavoriteComicsData", _ctx
												.getString(R.string.toast_noone));
									}
								}
							} else {
								parseError(response);
							}
						} catch (JSONException e) {
							// Only JSONException is caught here. Its message goes to the callback,
							// and neither parseError nor _failed runs.
							e.printStackTrace();
							if (callBack != null) {
								callBack.onGetFavoriteFailure(e.getMessage());
							}
						}
					}
				});
		return httpHandler;
	}

	public interface ComicGetFavoriteComicsDataCallback {
		public void getGetFavoriteData(List<comics> comicsList);
		public void onGetFavoriteFailure(String msg);
		public void onGetFavoriteStart();
	}

}
