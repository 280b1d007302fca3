/*
 * Fetches one page of a user's achievements with a GET request and passes the parsed list to a
 * callback. The five string arguments go into one map, which supplies both the request parameters
 * and the JSON payload. The response text is parsed into AchievementListInfo. The callback runs
 * only when the status is OK and the data list is non-empty. A non-OK status goes to parseError,
 * and a network failure is only traced.
 */
package com.evneren.gugu.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.AchievementList;
import com.evneren.gugu.model.AchievementListInfo;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class AchievementListApi extends BaseApi {

	/**
	 * Query string for the endpoint, passed to constructApi.
	 */
	public static String ACHIEVEMENT_LIST = "?m=Api&c=User&a=achievement_list";

	public AchievementListApi(Context context) {
		super(context);
	}

	public HttpHandler achievementList(String user_id, String page, String pagesize,String from,
			String to, final IAchievementListApCallback callBack) {
		// The same map feeds getRequestParam and getJsonData, so both forms always carry the same
		// five keys.
		HashMap<String, String> param = new HashMap<String, String>();

		param.put("user_id", user_id);
		param.put("page", page);
		param.put("pagesize",pagesize);
		param.put("from", from);
		param.put("to", to);
		HttpHandler res = _callApi(
				HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				constructApi(ACHIEVEMENT_LIST), getJsonData(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {

						CreateUtils.trace(this, "achievementList() request fail " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("AchievementListApi", "onAchievementList=="+response.result);
						CreateUtils.trace(this,
								"achievementList() request success "
										+ response.result);
						try {
							
							Type type = new TypeToken<AchievementListInfo>() {
							}.getType();
							AchievementListInfo _achievementListInfo = (AchievementListInfo) JSONHelper
									.getObject(response.result, type);
							// A null status makes equals throw; the empty catch below swallows it,
							// and nothing else happens.
							if (_achievementListInfo != null
									&& _achievementListInfo.getStatus().equals(
											API.HTTP_STATUS_OK)) {
								// A null or empty list skips the callback without calling
								// parseError, so the caller gets no call either way.
								if (callBack != null
										&& _achievementListInfo.getData() != null
										&& _achievementListInfo.getData()
												.size() > 0) {
										callBack.onAchievementList(_achievementListInfo.getData());
								}
							} else {
								parseError(response, true);
							}
						} catch (Exception ex) {
						}

					}
				});

		return res;
	}

	/**
	 * Receives only a non-empty list.
	 */
	public interface IAchievementListApCallback {
		public void onAchievementList(
				List<AchievementList> list);
	}

}
