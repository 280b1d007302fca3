/*
 * Requests the details of a self-made cloud material package by id with a GET call and reports the
 * outcome through IPackageInfoDiyApiCallBack. packageInfoDiy fills the shared param map, hands it
 * to BaseApi both as request parameters and as JSON data, and returns the HttpHandler from
 * _callApi. The anonymous RequestCallBack then parses the body into JMPackageDetailData. Only a
 * parsed body whose status equals API.HTTP_STATUS_OK reaches onPackageInfoDiySucceed; a transport
 * failure and a null or non-OK parse both reach onPackageInfoDiyNetworkError, and an exception
 * reaches onPackageInfoDiyServiceError.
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

/**
 * 获取自制云素材包详情
 * 
 */
public class PackageInfoDiyApi extends BaseApi {

	private static final String PACKAGE_INFO_DIY = "?m=Api&c=CloudPackage&a=package_info_diy";
	/**
	 * Kept across calls on the same instance: each call overwrites the same two keys, so the map
	 * carries the latest id.
	 */
	private final HashMap<String, String> param = new HashMap<String, String>();

	public PackageInfoDiyApi(Context ctx) {
		super(ctx);
	}

	public HttpHandler packageInfoDiy(String id, final IPackageInfoDiyApiCallBack callBack) {

		param.put("cloud_package_id", id);
		param.put("system", "android");
		HttpHandler httpHandler = this._callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				constructApi(PACKAGE_INFO_DIY),
				getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CreateUtils.trace(this, "packageInfoStatic() request fail " + arg1);
						if (callBack != null) {
							callBack.onPackageInfoDiyNetworkError();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this,
								"packageInfoStatic() request success "
										+ response.result);
						// Exceptions from parsing, from parseError or from onPackageInfoDiySucceed
						// itself all land in the catch and are reported as a service error.
						try {

								JMPackageDetailData data = JSONHelper.getObject(response.result, JMPackageDetailData.class);
								CreateUtils.trace(this, "data = " + data);
								if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
									if (callBack != null) {
										callBack.onPackageInfoDiySucceed(data.getData());
									}
								} else {
									CreateUtils.trace(this, "data== NULL ");
									// The null or non-OK body is passed to parseError first, and
									// then the caller is told through the network-error callback
									// rather than the service-error one.
									parseError(response,true);
									if (callBack != null) {
										CreateUtils.trace(this, "data== NULL parseError");
										callBack.onPackageInfoDiyNetworkError();
									}

								}
						} catch (Exception r) {
							CreateUtils.trace(this,
									"packageInfoStatic() parser error "
											+ response.result);
							if (callBack != null) {
								CreateUtils.trace(this, "Exception== r");
								callBack.onPackageInfoDiyServiceError();
							}
						}
					}
				});
		return httpHandler;
	}

	public interface IPackageInfoDiyApiCallBack {
		void onPackageInfoDiySucceed(PackageList mPackage);// 获取数据成功，返回给窗体

		void onPackageInfoDiyNetworkError();// 请求出错

		void onPackageInfoDiyServiceError();
	}
}
