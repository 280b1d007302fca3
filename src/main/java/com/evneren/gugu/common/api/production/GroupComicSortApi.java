/*
 * Sends a POST request carrying the ids, start position, group id and order for a comic-group
 * sort, and reports the outcome through a three-method callback. initData fills the instance's
 * parameter map and hands it to the base class both as request parameters and as JSON data. It
 * returns the handler so the caller can keep hold of the request. The reply is parsed into
 * GroupComicSort. Only a non-null result whose status equals API.HTTP_STATUS_OK reaches
 * onGroupComicSortSuccess; transport failures and bad or unparsable replies go to separate error
 * methods.
 */
package com.evneren.gugu.common.api.production;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.model.production.GroupComicSort;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GroupComicSortApi extends BaseApi{

	private static final String ACTION="?m=Api&c=Comic&a=group_comic_sort";
	private GroupComicSortCallback mCallback;
	/**
	 * Kept for the life of the instance; initData writes its four keys into it before each call.
	 */
	private Map<String,String> mParam;
	public GroupComicSortApi(Context ctx,GroupComicSortCallback callback) {
		super(ctx);
		mCallback=callback;
		mParam=new HashMap<>();
	}

	public HttpHandler initData(String ids,String start,String groupId,String order) {
		mParam.put("ids", ids);
		mParam.put("start", start);
		mParam.put("group_id", groupId);
		mParam.put("order", order);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(mParam, HttpRequest.HttpMethod.POST),
				constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// The raw reply is traced before parsing, so it is logged even when
						// parsing then fails.
						CreateUtils.trace(GroupComicSortApi.this, "result"+responseInfo.result);
						// If parsing throws, the failure is traced and reported as a service error.
						try {
							Type type = new TypeToken<GroupComicSort>(){}.getType();
							GroupComicSort result = (GroupComicSort) JSONHelper.fromJson(responseInfo.result, type);
							// A null result or a status other than API.HTTP_STATUS_OK is passed to
							// parseError with the raw response before the caller hears of the
							// service error.
							if (result == null || !API.HTTP_STATUS_OK.equals(result.getStatus())) {
								parseError(responseInfo);
								mCallback.onGroupComicSortServiceError();
								return;
							}
							mCallback.onGroupComicSortSuccess();
						} catch (Exception e) {
							CreateUtils.trace(GroupComicSortApi.this, "initData parser error");
							mCallback.onGroupComicSortServiceError();
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures skip parsing and are reported as network errors, kept
						// apart from the service-error path.
						mCallback.onGroupComicSortNetworkError();
					}
				});
		return httpHandler;
	}
	public interface GroupComicSortCallback{
		 void onGroupComicSortSuccess();
		 void onGroupComicSortNetworkError();
		 void onGroupComicSortServiceError();
	}
}
