/*
 * Fetches one page of a user's fans by GET and hands the parsed user list, or a failure message,
 * to an iUserGetMyFansCallback. Paging is left entirely to the caller: page and pagesize go to the
 * server unchanged, and each call is independent of earlier ones.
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
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.widget.BottomLoadView;

import java.util.List;

public class UserGetMyFansApi extends BaseApi {

	public static String MY_FANS = "?m=Api&c=User&a=my_fans";
	private boolean isMsg = false;

	public UserGetMyFansApi(Context ctx) {
		super(ctx);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Puts page, pagesize and, when uid is non-null, user_id in the query string, and mirrors them
	 * into queryData; with uid null no user_id is sent. For page 2, pagesize 20 and uid null, the
	 * query is page=2&pagesize=20.
	 */
	public HttpHandler GetMyFans(String uid, int page, int pagesize, BottomLoadView loadMore, final iUserGetMyFansCallback callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("pagesize", pagesize + "");

		if (uid != null) {
			params.addQueryStringParameter("user_id", uid);
		}
		JsonObject queryData = new JsonObject();
		queryData.addProperty("page", page + "");
		queryData.addProperty("pagesize", pagesize + "");
		if (uid != null) {
			queryData.addProperty("user_id", uid);
		}

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(MY_FANS), queryData, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A network failure reports the library's msg text.
				CreateUtils.trace(this, "GetMyFans() request fail " + msg);
				if (callBack != null) {

					callBack.onGetMyFansFailure(msg);
				}
			}

			@Override
			public void onStart() {
				if (callBack != null) {

					callBack.onGetMyFansIStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this, "GetMyFans() request success " + response.result);
				try {
					JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
					// Only a status equal to API.HTTP_STATUS_OK counts as success. Otherwise the
					// parseError result is ignored and the callback gets a failure call.
					if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {

						// A null data section or fans list throws here. The catch below then
						// reports e.getMessage(), which may be null.
						List<user> _list = list_data.getData().getFans();
						if (_list.size() >= 0) {

							if (callBack != null) {
								callBack.onGetMyFansUserList(_list);
							}
						} else {

							if (!isMsg) {
								isMsg = true;
								CreateUtils.trace(this, "GetMyFans", _ctx.getString(R.string.toast_noone));
							}
						}
					} else {

						parseError(response, false);
						if (callBack != null) {
							// The failure here carries the raw response body, not a parsed
							// message.
							callBack.onGetMyFansFailure(response.result);
						}
					}
				} catch (Exception e) {
					if (callBack != null) {
						callBack.onGetMyFansFailure(e.getMessage());
					}
				}

			}
		});

		return httpHandler;
	}

	public interface iUserGetMyFansCallback {

		public void onGetMyFansIStart();

		public void onGetMyFansUserList(List<user> _list);

		public void onGetMyFansFailure(String msg);
	}

}
