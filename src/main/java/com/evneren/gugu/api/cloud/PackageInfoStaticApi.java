/*
 * Fetches the details of a static cloud material package by numeric id with a GET request and
 * reports back through IPackageInfoStaticApiCallBack. packageInfoStatic writes the id and platform
 * into the shared param map, passes it to BaseApi as both query parameters and JSON data, and
 * returns the handler from _callApi. The RequestCallBack parses the body into JMPackageDetailData,
 * the same model the self-made package request uses. A transport failure goes to
 * onPackageInfoStaticNetworkError, while a null parse, a non-OK status or any exception goes to
 * onPackageInfoStaticServiceError.
 */
package com.evneren.gugu.api.cloud;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.cloud.JMPackageDetailData;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class PackageInfoStaticApi extends BaseApi {

	private static final String PACKAGE_INFO_STATIC = "?m=Api&c=CloudPackage&a=package_info_static";
	/**
	 * Reused by every call on this instance; each call replaces both keys.
	 */
	private final HashMap<String, String> param = new HashMap<String, String>();

	public PackageInfoStaticApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler packageInfoStatic(int id,
			final IPackageInfoStaticApiCallBack callBack) {

		// The int id is sent as its decimal text, so 42 becomes "42".
		param.put("cloud_package_id", String.valueOf(id));
		param.put("system", "android");
		HttpHandler httpHandler = this._callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				constructApi(PACKAGE_INFO_STATIC),
				getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CreateUtils.trace(this, "packageInfoStatic() request fail " + arg1);
						if (callBack != null) {
							callBack.onPackageInfoStaticNetworkError();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this,
								"packageInfoStatic() request success "
										+ response.result);
						try {

							JMPackageDetailData data = JSONHelper.getObject(response.result, JMPackageDetailData.class);
							CreateUtils.trace(this, "data = " + data);
							// A null result from JSONHelper.getObject and a status other than
							// HTTP_STATUS_OK take the same branch, where parseError runs on the
							// raw response before the caller hears of it.
							if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
									if (callBack != null) {
										callBack.onPackageInfoStaticSucceed(data.getData());
									}
							} else {
								CreateUtils.trace(this, "data== NULL ");
								parseError(response,true);
								if (callBack != null) {
									CreateUtils.trace(this, "data== NULL parseError");
									callBack.onPackageInfoStaticServiceError();
								}
							}
						} catch (Exception r) {
							CreateUtils.trace(this,
									"packageInfoStatic() parser error "
											+ response.result);
							if (callBack != null) {
								CreateUtils.trace(this, "Exception== r");
								callBack.onPackageInfoStaticServiceError();
							}
						}
					}
				});
		return httpHandler;
	}

	public interface IPackageInfoStaticApiCallBack {
		/**
		 * 获取数据成功，返回给窗体
		 * 
		 * @param mPackage
		 */
		void onPackageInfoStaticSucceed(PackageList mPackage);

		/**
		 * 网络出错
		 */
		void onPackageInfoStaticNetworkError();

		/**
		 * 服务器返回的数据不正确
		 */
		void onPackageInfoStaticServiceError();
	}
}
