/*
 * Adds and deletes comic groups by POST, extending API directly rather than BaseApi. Each method
 * builds its single field twice, once as a form body parameter and once as a JsonObject, and
 * passes both to _callApi with the built URL. Success is reported only when the parsed JMGroupData
 * status equals HTTP_STATUS_OK; otherwise parseError handles the response. Transport failures go
 * to _failed with the api_failure text. The callback interfaces carry only a success method, so
 * callers hear nothing on failure.
 */
package com.evneren.gugu.api.comicgroup;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.json2model.JMGroupData;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

public class GroupApi extends API {
	public static String GROUP_ADD = "?m=Api&c=Comic&a=group_add";
	public static String GROUP_DEL = "?m=Api&c=Comic&a=group_del";

	public GroupApi(Context ctx) {
		super(ctx);
	}

	/**
	 * Shows a progress dialog when the request starts and stops it when a reply arrives, before
	 * parsing.
	 */
	public HttpHandler AddData(String groupname,
			final IGroupAddApiCallback callback) throws DbException {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", groupname);
		JsonObject queryData = new JsonObject();
		queryData.addProperty("name", groupname);
		HttpHandler httpHandler = this._callApi(HttpRequest.HttpMethod.POST, params,
				constructApi(GROUP_ADD), queryData,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean il) {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.d("GroupApi", "AddData() request fail " + msg);
						// The callback is not told about this failure; _failed receives false
						// here, whereas delData passes true.
						_failed(_ctx.getString(R.string.api_failure), false);
					}

					@Override
					public void onStart() {
						TPUtil.startProgressDialog(
								_ctx.getString(R.string.add_succeed), _ctx,
								false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("GroupApi",
								"AddData() request success " + response.result);
						try {
							TPUtil.stopProgressDialog();
							JMGroupData list_data = JSONHelper.getObject(
									response.result, JMGroupData.class);
							// getStatus() is called on the parsed object, so a null status throws
							// and falls into the catch, which returns without any callback or
							// error handling.
							if (list_data != null && list_data.getStatus().equals(
									API.HTTP_STATUS_OK)) {
								if (callback != null) {
									callback.onGroupApiAddSucceed();
								}
							} else {
								parseError(response, false);
							}
						} catch (Exception e) {
							return;
						}
						return;
					}
				});
		return httpHandler;
	}

	/**
	 * Unlike AddData, this returns nothing and shows no dialog at start, yet it still calls
	 * TPUtil.stopProgressDialog when a reply arrives.
	 */
	public void delData(String groupid, final IGroupApiCallback callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", groupid);
		JsonObject queryData = new JsonObject();
		queryData.addProperty("id", groupid);
		_callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(GROUP_DEL),
				queryData, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean il) {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						_failed(_ctx.getString(R.string.api_failure), true);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("GroupApi",
								"delData() request success " + response.result);
						try {
							TPUtil.stopProgressDialog();
							JMGroupData list_data = JSONHelper.getObject(
									response.result, JMGroupData.class);

							if (list_data != null && list_data.getStatus().equals(
									API.HTTP_STATUS_OK)) {
								if (callBack != null) {
									callBack.onGroupApiDelSucceed();
								}
							} else {
								parseError(response, false);
							}
						} catch (Exception e) {
							// Parse and callback exceptions are swallowed here, and the caller
							// gets no notification.
							return;
						}
						return;
					}
				});
	}

	public static interface IGroupApiCallback {
		/**
		 * 删除分组成功，返回给窗体
		 */
		public void onGroupApiDelSucceed();
	}

	public static interface IGroupAddApiCallback {
		/**
		 * 添加分组成功，返回给窗体
		 */
		public void onGroupApiAddSucceed();
	}
}
