/*
 * Toggles whether the current user follows another user. It picks the follow or unfollow endpoint
 * from the state the caller passes in and reports through iUserFollowUserCallback. A follow
 * response is parsed for an error key and optional alerts before the callback and an analytics
 * event fire. An unfollow counts as done on any HTTP success. A network failure only closes the
 * progress dialog and traces, so the callback hears nothing.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class UserFollowUserApi extends BaseApi {

	public static String FOLLOW = "?m=Api&c=User&a=follow";

	public static String FOLLOW_REMOVE = "?m=Api&c=User&a=follow_remove";

	public UserFollowUserApi(Context ctx) {
		super(ctx);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * A hasFollow equal to "1" or to Constants.FALSE selects FOLLOW_REMOVE; any other value, null
	 * included, selects FOLLOW. Both endpoints get following_id and version 1.
	 */
	public HttpHandler followOne(String uid, String hasFollow, final iUserFollowUserCallback callBack) {

		final boolean isFollowed;
		if (("1").equals(hasFollow) || Constants.FALSE.equals(hasFollow)) {

			isFollowed = true;
		} else {

			isFollowed = false;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("following_id", uid);
		params.addBodyParameter("version", "1");

		JsonObject queryData = new JsonObject();
		queryData.addProperty("following_id", uid);
		queryData.addProperty("version", "1");

		String url = API.constructApi(FOLLOW);
		if (isFollowed) {

			url = API.constructApi(FOLLOW_REMOVE);
		}

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, url, queryData, new RequestCallBack<String>() {

			// 网络错误
			@Override
			public void onFailure(HttpException exception, String msg) {

				CreateUtils.trace(UserFollowUserApi.this, "followOne() request fail " + msg);
				TPUtil.stopProgressDialog();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				CreateUtils.trace(UserFollowUserApi.this, "followOne() request success " + response.result);

				// Exceptions here, such as one caused by a null message in the parsed response,
				// are caught silently and no callback fires.
				try {
					TPUtil.stopProgressDialog();

					if (!isFollowed) { // 加关注

						// If the message key contains "error", the response is only traced. A null
						// data section ends handling with no callback. Otherwise the first alert,
						// if there is one, is passed on, then event UM_A81 is tracked and onFollow
						// fires.
						JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
						if (list_data != null) {
							if (list_data.getMessage().getKey().contains("error")) {

								CreateUtils.trace(this, "followOne", list_data.getMessage().getMessage());
							} else {

								if (list_data.getData() != null) {
									List<Alerts> _alerts = list_data.getData().getAlerts();
									if (_alerts != null && !_alerts.isEmpty() && callBack != null) {
										callBack.onFollowUserAlerts(_alerts.get(0));
									}
									if (callBack != null) {

										UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A81);
										callBack.onFollow();

									}

								}
							}

						}

					} else {// 取消关注

						// The unfollow response body is not inspected.
						if (callBack != null) {

							UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A82);
							callBack.onUnFollow();
						}
					}

				} catch (Exception e) {

				}

			}
		});

		return httpHandler;
	}

	public interface iUserFollowUserCallback {

		public void onFollow();

		public void onFollowUserAlerts(Alerts alert);

		public void onUnFollow();
	}
}
