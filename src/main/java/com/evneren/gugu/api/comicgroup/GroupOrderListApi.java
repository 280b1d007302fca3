/*
 * Fetches the sort-order list for one comic group by POST and passes the raw data element to an
 * IGroupOrderListApiCallback. getGroupOrderList sends group_id both as a form body parameter and
 * as a JsonObject. The request callback then relies on API.parseData to pull the data element out
 * of the response.
 */
package com.evneren.gugu.api.comicgroup;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;

public class GroupOrderListApi extends API {
	public static String GROUP_ORDER_LIST = "?m=Api&c=Comic&a=group_sort_list";

	public GroupOrderListApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler getGroupOrderList(String group_id, final IGroupOrderListApiCallback callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("group_id", group_id);
		JsonObject postData = new JsonObject();
		postData.addProperty("group_id", group_id);
		HttpHandler httpHandler = this._callApi(HttpRequest.HttpMethod.POST, params, 
				API.constructApi(GROUP_ORDER_LIST), postData,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean il) {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(GroupOrderListApi.this, "getGroupOrderList() request onFailure " + msg);
						if (callBack != null) {
							// With a callback, the failure is left entirely to it; only without
							// one is _failed shown, with the exception code appended to the
							// api_failure text.
							callBack.onGroupOrderListFailure(exception, msg);
						} else {
							_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Logs the content length of the reply, not its body.
						CreateUtils.trace(GroupOrderListApi.this, "getGroupOrderList() request success " + response.contentLength);
						try {
							JsonElement dataElement = parseData(response, false);
							// A null element from parseData goes to parseError, and
							// onGroupOrderListFailure is not called in that case; any exception
							// here, including one thrown by onGroupOrderListSuccess, is ignored.
							if (dataElement != null) {
								callBack.onGroupOrderListSuccess(dataElement);
							} else {
								CreateUtils.trace(GroupOrderListApi.this, "getGroupOrderList() request error nothing parsed.");
								parseError(response, false);
							}
						} catch (Exception e) {
						}
					}
		});
		return httpHandler;
	}

	public interface IGroupOrderListApiCallback {
		/**
		 * 获取分组排序列表成功，返回给窗体
		 */
		public void onGroupOrderListSuccess(JsonElement dataElement);
		public void onGroupOrderListFailure(HttpException exception, String msg);
	}
	
}
