/*
 * Requests the shop's new-tag data for a gender with a GET through the BaseApi helpers and returns
 * the request handler. The overload without a gender sends "2" as the sex. Replies are parsed into
 * SpDiyNewTag. A non-null reply whose status equals API.HTTP_STATUS_OK delivers its NewTag data to
 * the listener. A parse exception is reported as a service error, and a transport failure as a
 * network error.
 */
package com.evneren.gugu.common.api.spdiy;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.domain.NewTag;
import com.evneren.gugu.modules.spdiy.domain.SpDiyNewTag;

import java.util.HashMap;

public class SpdiyShopNewTagApi extends BaseApi {
	private static String SPDIY_SHOP_NEW_TAG = "?m=Api&c=Spdiy&a=spdiy_shop_new_tag";
	/**
	 * Shared across calls; each call overwrites only the sex key before sending.
	 */
	private HashMap<String, String> param;

	public SpdiyShopNewTagApi(Context ctx) {
		super(ctx);
		param = new HashMap<>();
	}

	public HttpHandler spdiyNewTag(final ISpdiyNewTagApiCallBack callBack) {
		HttpHandler httpHandler = spdiyNewTag("2", callBack);
		return httpHandler;
	}

	public HttpHandler spdiyNewTag(String gender, final ISpdiyNewTagApiCallBack callBack) {
		param.put("sex", gender);

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
				constructApi(SPDIY_SHOP_NEW_TAG), getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Inside the anonymous callback, this refers to the RequestCallBack rather
						// than the outer API object, so traces are tagged with it.
						CreateUtils.trace(this, "spdiyNewTag() request success " + response.result);
						try {
							SpDiyNewTag data = JSONHelper.fromJson(response.result, SpDiyNewTag.class);
							CreateUtils.trace(this, "data = " + data);
							// A null or non-OK reply goes to parseError with true as its second
							// argument, and no listener method is called on this path.
							if (data == null || !API.HTTP_STATUS_OK.equals(data.getStatus())) {
								parseError(response, true);
								return;
							}

							if (callBack != null) {
								callBack.onSpdiyNewTagApiSucceed(data.getData());
							}

						} catch (Exception e) {
							CreateUtils.trace(this, "spdiyNewTag() parser error " + response.result);
							if (callBack != null) {
								callBack.onSpdiyNewTagApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CreateUtils.trace(this, "spdiyNewTag() request fail " + msg);
						if (callBack != null) {
							callBack.onSpdiyNewTagApiNetworkError();
						}
					}
				});
		return httpHandler;
	}

	public interface ISpdiyNewTagApiCallBack {

		void onSpdiyNewTagApiSucceed(NewTag data);
		void onSpdiyNewTagApiNetworkError();
		void onSpdiyNewTagApiServiceError();
	}
}
