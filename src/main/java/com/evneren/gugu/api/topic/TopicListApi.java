/*
 * Pages through the topic_list endpoint, ten topics per page. Both request methods share one
 * parameter map: initData resets page to 1 and reports to onGetTopicListRefresh, while
 * loadMoreData first updates page with pageAdd and reports to onGetTopicListLoadMore. Load-more
 * requests therefore depend on the page value left by earlier calls. An empty parse result, an
 * exception and a network failure all end in onGetTopicListError. The callback is used without a
 * null check, so it must be given.
 */
package com.evneren.gugu.api.topic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.home.TopicModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListApi extends BaseApi{

	private static final String ACTION = "?m=Api&c=Comic&a=topic_list";

	private Map<String, String> mParam;

	private GetTopicListCallback mCallback;

	public TopicListApi(Context ctx,GetTopicListCallback callback) {
		super(ctx);
		mCallback=callback;
		mParam = new HashMap<String, String>();
		// Starting values: first page, ten entries per page.
		mParam.put("page", "1");
		mParam.put("pagesize", "10");
	}
	public interface GetTopicListCallback{
		public void onGetTopicListRefresh(List<TopicModel> dataList);
		
		public void onGetTopicListLoadMore(List<TopicModel> dataList);
		
		public void onGetTopicListError();
	}

	public HttpHandler initData() {
		// Resets paging so a refresh always asks for the first page; later loadMoreData calls
		// continue from here.
		mParam.put("page", "1");
		RequestParams params2 = getRequestParam(mParam,
				HttpRequest.HttpMethod.GET);
		CreateUtils.trace(this, "url=" + constructApi(ACTION));

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params2,
				constructApi(ACTION), getJsonData(mParam),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(TopicListApi.this, "result="
								+ responseInfo.result);
						try {
							JsonElement dataElement = parseData(responseInfo,
									false);
							if (dataElement != null) {
								// The TypeToken keeps the List<TopicModel> element type so Gson
								// builds TopicModel objects.
								Type type = new TypeToken<List<TopicModel>>(){}
							              .getType(); 
								List<TopicModel> dataList = mGson.fromJson(dataElement, type);
								// An exception thrown by the refresh callback is also caught below
								// and reported as an error.
								mCallback.onGetTopicListRefresh(dataList);
							} else {
								parseError(responseInfo);
								mCallback.onGetTopicListError();
							}
						} catch (Exception e) {
							mCallback.onGetTopicListError();
						}
					}


					@Override
					public void onFailure(HttpException e, String s) {
						mCallback.onGetTopicListError();
					}
				});
		return httpHandler;
	}

	public HttpHandler loadMoreData() {
		// pageAdd updates mParam before the request parameters are built from it; nothing here
		// undoes that update when the request fails.
		pageAdd(mParam);

		RequestParams params = getRequestParam(mParam,
				HttpRequest.HttpMethod.GET);

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params,
				constructApi(ACTION), getJsonData(mParam),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(TopicListApi.this, "result="
								+ responseInfo.result);
						try {
							JsonElement dataElement = parseData(responseInfo,
									false);
							if (dataElement != null) {
								Type type = new TypeToken<List<TopicModel>>(){}
							              .getType(); 
								List<TopicModel> dataList = mGson.fromJson(dataElement, type);
								mCallback.onGetTopicListLoadMore(dataList);
							} else {
								parseError(responseInfo);
								mCallback.onGetTopicListError();
							}
						} catch (Exception e) {
							mCallback.onGetTopicListError();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						mCallback.onGetTopicListError();
					}
				});
		return httpHandler;
	}

}
