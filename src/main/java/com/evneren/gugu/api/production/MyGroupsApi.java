/*
 * Pages through the user's comic groups from the my_groups endpoint, ten per page, and delivers
 * results through MyGroupsCallback. One mParam map is shared by every request of an instance and
 * carries the current page between calls. initData sets it back to page 1 for a refresh, and
 * loadMoreData moves it forward and puts it back whenever that load fails. Success means the body
 * parses into JMGroupData with an OK status; anything else ends in a service-error or
 * network-error callback.
 */
package com.evneren.gugu.api.production;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.production.Group;
import com.evneren.gugu.model.production.JMGroupData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取我的漫剧组数据
 */
public class MyGroupsApi extends BaseApi {

	private static final String ACTION = "?m=Api&c=Comic&a=my_groups";
	/**
	 * Receives every outcome and is called without a null check, so the constructor needs a
	 * non-null callback.
	 */
	private MyGroupsCallback mCallback;
	private Map<String, String> mParam;

	/**
	 * 获得mineGroups的数据
	 */
	public interface MyGroupsCallback {
		void onMyGroupsRefreshSuccess(List<Group> result);

		void onMyGroupsLoadMoreSuccess(List<Group> result);

		void onMyGroupsNetworkError();

		void onMyGroupsServiceError();
	}

	public MyGroupsApi(Context ctx, MyGroupsCallback comicListCallback) {
		super(ctx);
		this.mCallback = comicListCallback;
		mParam = new HashMap<String, String>();
		// Seeding page 1 here gives loadMoreData a starting value even if initData has not run
		// yet.
		mParam.put("page", "1");
	}

	/**
	 * 获得第一页的数据
	 */
	public HttpHandler initData() {
		// Resetting to page 1 makes a refresh restart paging, so the next loadMoreData continues
		// from this first page.
		mParam.put("page", "1");
		mParam.put("pagesize", 10 + "");

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(MyGroupsApi.this, "result" + responseInfo.result);

						JMGroupData data = null;
						Type type = new TypeToken<JMGroupData>() {
						}.getType();
						// parser
						try {
							// A parse exception leaves data null, which falls through to the same
							// service-error branch as a non-OK status.
							data = mGson.fromJson(responseInfo.result, type);
						} catch (Exception e) {
							CreateUtils.trace(MyGroupsApi.this, "initData parser error " + responseInfo.result);
						}

						if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus()))
							mCallback.onMyGroupsRefreshSuccess(data.getData());
						else {
							parseError(responseInfo);
							mCallback.onMyGroupsServiceError();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						mCallback.onMyGroupsNetworkError();
					}
				});

		return httpHandler;
	}

	/**
	 * 加载更多数据
	 */
	public HttpHandler loadMoreData() {
		// The page before pageAdd is kept so each failure path below can put it back; a failed
		// load then leaves the page unchanged, and the next attempt asks for the same next page
		// again.
		final String prevPage = mParam.get("page");
		pageAdd(mParam);
		mParam.put("pagesize", 10 + "");

		final HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(ACTION), getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(MyGroupsApi.this, "onSuccess==" + responseInfo.result);
						try {
							Type type = new TypeToken<JMGroupData>() {
							}.getType();
							JMGroupData data = mGson.fromJson(responseInfo.result, type);
							if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus()))
								mCallback.onMyGroupsLoadMoreSuccess(data.getData());
							else {
								mParam.put("page", prevPage);
								parseError(responseInfo);
								mCallback.onMyGroupsServiceError();
							}
						} catch (Exception e) {
							CreateUtils.trace(MyGroupsApi.this, "onSuccess parser error" + responseInfo.result);
							mParam.put("page", prevPage);
							mCallback.onMyGroupsServiceError();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						mParam.put("page", prevPage);
						mCallback.onMyGroupsNetworkError();
					}
				});

		return httpHandler;
	}

}
